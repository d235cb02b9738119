/*
 * Copies six counters from a TrafficCounters object by casting each one to Long. A null counter
 * stays null, and a counter of any other type throws ClassCastException, which stops construction
 * at that field.
 */
package app.util;

import traffic.TrafficCounters;

public final class TrafficTotals {
    public final Long first;
    public final Long fifth;
    public final Long fourth;
    public final Long second;
    public final Long sixth;
    public final Long third;

    public TrafficTotals(TrafficCounters trafficCounters) {
        this.first = (Long) trafficCounters.first;
        this.second = (Long) trafficCounters.second;
        this.third = (Long) trafficCounters.third;
        this.fourth = (Long) trafficCounters.fourth;
        this.fifth = (Long) trafficCounters.fifth;
        this.sixth = (Long) trafficCounters.sixth;
    }
}
