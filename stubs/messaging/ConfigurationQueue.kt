// Stands in for Flutter's settings channel queue of sent configurations, which the framework's
// replies remove again.
package messaging

import java.util.concurrent.ConcurrentLinkedQueue

class ConfigurationQueue(@JvmField val queue: ConcurrentLinkedQueue<Any?>)
