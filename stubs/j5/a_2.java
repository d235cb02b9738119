// Stand-in for an obfuscated set of decoder buffers; the holder keeps it as given.
package j5;

public class a_2 {
}
