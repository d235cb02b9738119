/*
 * Holds the state of one suspended ApkUpdateInstaller.installViaSession call. The fields keep its
 * locals across suspension points, and label records where to resume. On resume, invokeSuspend
 * stores the value, marks label, and calls installViaSession again with this continuation, passing
 * null and 0 for the arguments it reads back from the fields.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInstaller;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InstallContinuation extends ContinuationImpl {
    public ApkUpdateInstaller installer;
    public Context context;
    public PackageInstaller packageInstaller;
    public kotlin.jvm.internal.Ref.ObjectRef objectRef;
    public kotlin.jvm.internal.Ref.IntRef valueRef;
    public Object result;
    public int label;
    public final ApkUpdateInstaller owner;

    public InstallContinuation(ApkUpdateInstaller owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit of label marks this call as a resume, so installViaSession can tell
        // it apart from a first call; this is the usual Kotlin coroutine convention.
        this.label |= Integer.MIN_VALUE;
        return this.owner.installViaSession(null, null, 0L, this);
    }
}
