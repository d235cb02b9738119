package app.network

/** One route prefix taken from libbox. */
data class PrefixEntry(val address: String, val prefix: Int)
