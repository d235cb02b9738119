// Stands in for a library's registry, which io.sentry.l1_2 (kind 21) only creates empty.
package util

class Registry
