package app.util;

/**
 * Key under which a message field's {@link Binding} (its tag and integer encoding) is filed.
 */
public @interface MessageType {
}
