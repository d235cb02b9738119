// Stands in for a task library's listener registry: the listeners filed by their key.
package tasks

class ListenerRegistry(@JvmField val listeners: MutableMap<Any?, Any?>)
