// Stands in for the lock object a saved state registry synchronizes its providers on.
package sync

class SyncLock
