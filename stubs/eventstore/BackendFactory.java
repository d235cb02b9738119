// Stand-in for a backend factory, handed to CreationContext.
package eventstore;

public class BackendFactory {
}
