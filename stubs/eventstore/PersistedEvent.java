// Stand-in for a stored event: its row id, transport context and event.
package eventstore;

public final class PersistedEvent {
    public final long id;
    public final TransportContext transportContext;
    public final Event event;

    public PersistedEvent(long id, TransportContext transportContext, Event event) {
        this.id = id;
        this.transportContext = transportContext;
        this.event = event;
    }
}
