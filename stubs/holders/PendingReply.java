// Stand-in for a reply holder: whether a value was set and the pending value.
package holders;

public class PendingReply {
    public boolean hasValue;
    public Object value;
}
