// Stand-in for an obfuscated task class; the listeners only receive it.
package a2;

public class j_2 {
}
