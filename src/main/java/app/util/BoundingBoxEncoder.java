/*
 * Encodes a SpeedMetrics object into a DataWriter as five fields, each bound to tag 1 to 5 with
 * default encoding. The static block builds one immutable binding map per tag and wraps it in a
 * FieldDescriptor. handle then writes the metric values in tag order through the shared INSTANCE.
 */
package app.util;

import codegen.Registry;
import encoders.BiHandler;
import encoders.DataWriter;
import encoders.FieldDescriptor;

import java.io.IOException;
import java.util.HashMap;

public final class BoundingBoxEncoder implements BiHandler {
    public static final BoundingBoxEncoder INSTANCE = new BoundingBoxEncoder();
    public static final FieldDescriptor confidenceScoreDescriptor;
    public static final FieldDescriptor xMinDescriptor;
    public static final FieldDescriptor yMinDescriptor;
    public static final FieldDescriptor xMaxDescriptor;
    public static final FieldDescriptor yMaxDescriptor;

    static {
        // Descriptor names do not match the values written under them: xMin carries upload, yMin
        // download, xMax latency, yMax jitter and confidenceScore loss.
        HashMap map1 = Registry.createBindingMap(MessageType.class, new Word(1, Encoding.DEFAULT));
        xMinDescriptor = new FieldDescriptor("xMin", Registry.immutable(map1));
        HashMap map2 = Registry.createBindingMap(MessageType.class, new Word(2, Encoding.DEFAULT));
        yMinDescriptor = new FieldDescriptor("yMin", Registry.immutable(map2));
        HashMap map3 = Registry.createBindingMap(MessageType.class, new Word(3, Encoding.DEFAULT));
        xMaxDescriptor = new FieldDescriptor("xMax", Registry.immutable(map3));
        HashMap map4 = Registry.createBindingMap(MessageType.class, new Word(4, Encoding.DEFAULT));
        yMaxDescriptor = new FieldDescriptor("yMax", Registry.immutable(map4));
        HashMap map5 = Registry.createBindingMap(MessageType.class, new Word(5, Encoding.DEFAULT));
        confidenceScoreDescriptor = new FieldDescriptor("confidenceScore", Registry.immutable(map5));
    }

    @Override
    public void handle(Object obj, Object obj2) throws IOException {
        // Either cast throws ClassCastException for other argument types, and a null metrics
        // object fails with NullPointerException at the first field read, before anything is
        // encoded.
        SpeedMetrics metrics = (SpeedMetrics) obj;
        DataWriter objectEncoderContext = (DataWriter) obj2;
        objectEncoderContext.encode(xMinDescriptor, metrics.upload);
        objectEncoderContext.encode(yMinDescriptor, metrics.download);
        objectEncoderContext.encode(xMaxDescriptor, metrics.latency);
        objectEncoderContext.encode(yMaxDescriptor, metrics.jitter);
        objectEncoderContext.encode(confidenceScoreDescriptor, metrics.loss);
    }
}
