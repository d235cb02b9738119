/*
 * Holds the state of one suspended ApkUpdatePlugin.installApk call, keeping the plugin and file
 * across suspension. On resume it records the value, sets the top bit of label to mark a resume,
 * and calls installApk again with a null argument and this continuation, so the call carries on
 * from where it paused.
 */
package app.update;

import java.io.File;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceStopContinuation extends ContinuationImpl {
    public ApkUpdatePlugin plugin;
    public File file;
    public Object result;
    public int label;
    public final ApkUpdatePlugin owner;

    public ServiceStopContinuation(ApkUpdatePlugin owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ApkUpdatePlugin.installApk(
                this.owner,
                null,
                this);
    }
}
