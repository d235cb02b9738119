package app.flow;

import kotlin.jvm.functions.Function1;

/** A function that receives the values of an observed flow. */
public interface FlowCallback extends Function1<Object, Object> {
}
