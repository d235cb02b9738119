// Stand-in for an obfuscated backend factory, handed to u1.f_2.
package u1;

public class e_2 {
}
