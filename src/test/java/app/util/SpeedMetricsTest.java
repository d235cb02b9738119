/*
 * Checks three conversions around speed data. BoundingBoxEncoder writes a SpeedMetrics built from
 * a SpeedSample as five tagged fields, TrafficTotals casts each counter of TrafficCounters, and
 * PredictedArea computes its area, validity, equality and text form.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import encoders.DataWriter;
import encoders.FieldDescriptor;
import traffic.SpeedSample;
import traffic.TrafficCounters;

public class SpeedMetricsTest {
    @Test
    public void boundingBoxEncoderWritesTheFiveFieldsInTagOrder() throws Exception {
        SpeedSample sample = new SpeedSample();
        sample.upload = 1f;
        sample.download = 2f;
        sample.latency = 3f;
        sample.jitter = 4f;
        sample.loss = null;
        DataWriter writer = new DataWriter();
        // Upload, download, latency, jitter and loss become xMin, yMin, xMax, yMax and
        // confidenceScore, as the name and value checks below show.
        BoundingBoxEncoder.INSTANCE.handle(new SpeedMetrics(sample), writer);

        List<String> names = new ArrayList<>();
        List<Integer> tags = new ArrayList<>();
        // The loop relies on written keeping write order, so names and tags reveal the order the
        // encoder writes its fields in.
        for (FieldDescriptor field : writer.written.keySet()) {
            names.add(field.name);
            tags.add(((Binding) field.properties.get(MessageType.class)).tag);
        }
        assertEquals(List.of("xMin", "yMin", "xMax", "yMax", "confidenceScore"), names);
        assertEquals(List.of(1, 2, 3, 4, 5), tags);
        assertEquals(List.of(1f, 2f, 3f, 4f), new ArrayList<>(writer.written.values()).subList(0, 4));
        assertNull(writer.written.get(BoundingBoxEncoder.confidenceScoreDescriptor));
        Map props = BoundingBoxEncoder.xMinDescriptor.properties;
        // Descriptor property maps are read-only.
        assertThrows(UnsupportedOperationException.class, () -> props.clear());

        sample.latency = 3.0; // a Double is no Float
        // SpeedMetrics casts each sample field to Float, so a boxed Double fails at construction.
        assertThrows(ClassCastException.class, () -> new SpeedMetrics(sample));
    }

    @Test
    public void trafficTotalsCastEachCounter() {
        TrafficCounters counters = new TrafficCounters();
        counters.first = 7L;
        counters.sixth = 9L;
        TrafficTotals totals = new TrafficTotals(counters);
        assertEquals(Long.valueOf(7), totals.first);
        assertEquals(Long.valueOf(9), totals.sixth);
        // Counters that were never set stay null.
        assertNull(totals.third);
        counters.second = 1;
        // An int assigned to second boxes as an Integer, which the Long cast rejects.
        assertThrows(ClassCastException.class, () -> new TrafficTotals(counters));
    }

    @Test
    public void predictedAreaRules() {
        // The area is (xMax - xMin) * (yMax - yMin): 0.4 * 0.5 = 0.2.
        assertEquals(0.2f, new PredictedArea(0.1f, 0.2f, 0.5f, 0.7f).area(), 1e-6f);
        // strict bounds, range 0..1, NaN: all invalid with area 0
        assertFalse(new PredictedArea(0.3f, 0f, 0.3f, 1f).isValid());
        assertFalse(new PredictedArea(-0.1f, 0f, 0.5f, 1f).isValid());
        assertFalse(new PredictedArea(0f, 0f, 1.1f, 1f).isValid());
        // With NaN the area is 0 rather than NaN.
        assertEquals(0f, new PredictedArea(Float.NaN, 0f, 1f, 1f).area(), 0f);
        assertTrue(new PredictedArea(0f, 0f, 1f, 1f).isValid());

        PredictedArea nan = new PredictedArea(Float.NaN, 0f, 1f, 1f);
        // Equality compares float bit patterns, as Float.equals does: NaN equals NaN, while 0 and
        // -0 differ.
        assertEquals(nan, new PredictedArea(Float.NaN, 0f, 1f, 1f));
        assertEquals(nan.hashCode(), new PredictedArea(Float.NaN, 0f, 1f, 1f).hashCode());
        assertNotEquals(new PredictedArea(0f, 0f, 1f, 1f), new PredictedArea(-0f, 0f, 1f, 1f));
        // With the four-argument constructor, confidenceScore defaults to 0.
        assertEquals("PredictedArea{xMin=0.0, yMin=0.0, xMax=1.0, yMax=1.0, confidenceScore=0.0}",
                new PredictedArea(0f, 0f, 1f, 1f).toString());
    }
}
