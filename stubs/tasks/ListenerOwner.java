// Stand-in for a task owner: listeners lists its listener registrations, guarded by lock.
package tasks;

import java.util.ArrayList;
import java.util.List;

public class ListenerOwner {
    public final Object lock = new Object();
    public final List<ListenerRegistration> listeners = new ArrayList<>();
}
