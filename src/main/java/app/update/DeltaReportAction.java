/*
 * A coroutine lambda that reports a result to a method-channel callback. A Result.Failure is sent
 * as an error with the code delta_error and a text built from the exception's class name and
 * message. Any other value is cast to a Map and sent as success. invoke builds a fresh copy
 * through create and runs its body at once, outside the usual suspension.
 */
package app.update;

import app.util.CrashLogger;

import channel.MethodResultCallback;

import common.Registry;

import java.io.Serializable;
import java.util.Map;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DeltaReportAction extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds either a Kotlin Result failure wrapper or the success value itself, which must be a
     * Map.
     */
    public final Serializable result;
    public final MethodResultCallback callback;

    public DeltaReportAction(Serializable result, MethodResultCallback callback, Continuation completion) {
        super(2, completion);
        this.result = result;
        this.callback = callback;
    }

    @Override
    public final Object invokeSuspend(Object outcome) {
        CrashLogger.throwOnFailure(outcome);
        Serializable value = this.result;
        // The failure carried by the result, or null when it holds the map.
        Throwable error = value instanceof Result.Failure ? ((Result.Failure) value).exception : null;
        MethodResultCallback target = this.callback;
        if (error == null) {
            target.success((Map) value);
        } else {
            String simpleName = error.getClass().getSimpleName();
            String message = error.getMessage();
            // Example: an IOException with message disk full gives the text IOException: disk
            // full. A null message gives IOException: (no message).
            target.error("delta_error", Registry.concat3(simpleName, ": ", message == null ? "(no message)" : message), null);
        }

        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DeltaReportAction(this.result, this.callback, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        // invokeSuspend runs synchronously here, and Unit is returned whatever was reported.
        DeltaReportAction action = (DeltaReportAction) this.create(coroutineScope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }
}
