// Stand-in for an event uploader; eventStore is the store it works on.
package eventstore;

public final class Uploader {
    public final Object eventStore;

    public Uploader(Object eventStore) {
        this.eventStore = eventStore;
    }
}
