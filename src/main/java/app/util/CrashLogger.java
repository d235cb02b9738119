package app.util;

import kotlin.ResultKt;

/**
 * Turns a caught throwable into a failed Kotlin Result value (checked with instanceof
 * Result.Failure), and rethrows the failure such a value carries.
 */
public abstract class CrashLogger {
    public static Object createFailure(Throwable e) {
        return ResultKt.createFailure(e);
    }

    public static Object log(Throwable e) {
        return createFailure(e);
    }

    public static Object capture(Throwable e) {
        return createFailure(e);
    }

    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
