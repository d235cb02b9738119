// Stand-in for a set of decoder buffers; the holder keeps it as given.
package holders;

public class DecoderBuffers {
}
