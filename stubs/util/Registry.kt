// Stands in for a library's registry, which io.sentry.MultiRoleHandler (kind 21) only creates empty.
package util

class Registry
