// Stand-in for a library's traffic counter record: six counters, each a Long or null.
package traffic;

public class TrafficCounters {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;
}
