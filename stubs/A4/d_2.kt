// Stand-in for an obfuscated library receiver with a suspending send (P).
package A4

interface d_2 {
    suspend fun P(value: o_2)
}
