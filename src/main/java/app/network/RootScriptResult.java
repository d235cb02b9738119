/*
 * Holds the outcome of a root script run: exit code, captured output, whether su was granted and
 * whether it timed out. It also offers a success test and a short one-line digest of the output.
 */
package app.network;

import common.ValueUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class RootScriptResult {
    public final int exitCode;
    public final String output;
    public final boolean suGranted;
    public final boolean timedOut;

    public RootScriptResult(String output, int exitCode, boolean suGranted, boolean timedOut) {
        Intrinsics.checkNotNullParameter(output, "output");
        this.exitCode = exitCode;
        this.output = output;
        this.suGranted = suGranted;
        this.timedOut = timedOut;
    }

    public final String getSummary() {
        // Each output line is trimmed, blank lines are dropped, and the rest are joined with "; "
        // and cut to 240 characters. The limit of -1 means no item limit, so "..." is never
        // appended. For example " a \n\n b " gives "a; b", and empty output gives "".
        String summary = StringsKt.take(SequencesKt.joinToString(SequencesKt.filter(SequencesKt.map(StringsKt.lineSequence(this.output), line -> StringsKt.trim(line).toString()), line -> line.length() > 0), "; ", "", "", -1, "...", null), 240);
        return summary;
    }

    public final boolean isSuccessful() {
        // All three conditions must hold, so a zero exit code without su granted still counts as a
        // failure.
        return !this.timedOut && this.exitCode == 0 && this.suGranted;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof RootScriptResult) && this.exitCode == ((RootScriptResult) obj).exitCode && Intrinsics.areEqual(this.output, ((RootScriptResult) obj).output) && this.suGranted == ((RootScriptResult) obj).suGranted && this.timedOut == ((RootScriptResult) obj).timedOut;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is built from the same four fields that equals compares, so equal results hash
        // alike.
        return Boolean.hashCode(this.timedOut) + ValueUtils.mixBoolean(ValueUtils.mixString(this.output, Integer.hashCode(this.exitCode) * 31, 31), 31, this.suGranted);
    }

    @Override
    public final String toString() {
        return "RootScriptResult(exitCode=" + this.exitCode + ", output=" + this.output + ", suGranted=" + this.suGranted + ", timedOut=" + this.timedOut + ")";
    }
}
