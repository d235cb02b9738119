// Stand-in for an obfuscated task listener registration; owners keep these in a list.
package a2;

public class g_2 {
}
