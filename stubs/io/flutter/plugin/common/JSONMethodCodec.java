// Stand-in for Flutter's method codec: encodes method calls and reply envelopes as UTF-8 JSON
// ({"method":..,"args":..}; success [result]; error [code, message, details]).
package io.flutter.plugin.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JSONMethodCodec {
    public static final JSONMethodCodec INSTANCE = new JSONMethodCodec();

    public ByteBuffer encodeMethodCall(MethodCall call) {
        try {
            JSONObject o = new JSONObject();
            o.put("method", call.method);
            o.put("args", wrap(call.arguments));
            return bytes(o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        try {
            JSONObject o = new JSONObject(text(message));
            // Flutter leaves the arguments as JSONObject and JSONArray values; this stub turns
            // them into maps and lists.
            return new MethodCall(o.getString("method"), toJava(o.opt("args")));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid method call: " + e.getMessage(), e);
        }
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return bytes(new JSONArray().put(wrap(result)).toString());
    }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
        return bytes(new JSONArray().put(code).put(JSONObject.wrap(message)).put(wrap(details)).toString());
    }

    /**
     * The result of a success envelope; an error envelope throws FlutterException, and so does a
     * missing one (no handler on the channel, or the method is not implemented).
     */
    public Object decodeEnvelope(ByteBuffer envelope) {
        if (envelope == null) {
            throw new FlutterException("notImplemented", "No implementation found", null);
        }
        try {
            JSONArray a = new JSONArray(text(envelope));
            // Flutter reads only a one-element array as success and a three-element array with a
            // string code as an error, and rejects any other shape as an invalid envelope; here
            // every length but one is read as an error.
            if (a.length() == 1) {
                return toJava(a.opt(0));
            }
            throw new FlutterException(a.getString(0), (String) toJava(a.opt(1)), toJava(a.opt(2)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid envelope: " + e.getMessage(), e);
        }
    }

    /** JSONObject.wrap, but a map whose keys are not strings is kept, each key written as its string form. */
    private static Object wrap(Object value) {
        if (!(value instanceof Map)) {
            return JSONObject.wrap(value);
        }
        JSONObject o = new JSONObject();
        try {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                o.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static ByteBuffer bytes(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(b.length);
        buffer.put(b).flip();
        return buffer;
    }

    private static String text(ByteBuffer buffer) {
        byte[] b = new byte[buffer.remaining()];
        buffer.duplicate().get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static Object toJava(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(o.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(toJava(a.get(i)));
            }
            return list;
        }
        return json;
    }
}
