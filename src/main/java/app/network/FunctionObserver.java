/*
 * Wraps a Kotlin one-argument function as a lifecycle Observer that passes each changed value to
 * it. With kind 0, every use first casts the function to FlowCallback, which throws
 * ClassCastException if it is not one. Equality and hash code both come from the wrapped function,
 * so they stay consistent for hashed collections.
 */
package app.network;

import app.flow.FlowCallback;

import androidx.lifecycle.Observer;

/**
 * Adapts a function to {@link Observer}. Two such observers are equal when they wrap equal
 * functions.
 */
public final class FunctionObserver implements Observer {
    /**
     * Chooses the branch in every switch below: 0 casts to FlowCallback, and any other value uses
     * the function as is.
     */
    public final int kind;
    public final kotlin.jvm.functions.Function1 function;

    public FunctionObserver(kotlin.jvm.functions.Function1 function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final void onChanged(Object t) {
        switch(kind) {
            case 0:
                ((FlowCallback) function).invoke(t);
                break;
            default:
                function.invoke(t);
                break;
        }
    }

    public final kotlin.jvm.functions.Function1 getFunction() {
        switch(kind) {
            case 0:
                return (FlowCallback) function;
            default:
                return function;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        switch(kind) {
            case 0:
                if (obj instanceof Observer && obj instanceof FunctionObserver) {
                    // Reads the other observer's function through getFunction, so equality ignores
                    // the other observer's kind.
                    return ((FlowCallback) function).equals(((FunctionObserver) obj).getFunction());
                }
                return false;
            default:
                if (obj instanceof Observer && obj instanceof FunctionObserver) {
                    return function.equals(((FunctionObserver) obj).getFunction());
                }
                return false;
        }
    }

    @Override
    public final int hashCode() {
        switch(kind) {
            case 0:
                return ((FlowCallback) function).hashCode();
            default:
                return function.hashCode();
        }
    }
}
