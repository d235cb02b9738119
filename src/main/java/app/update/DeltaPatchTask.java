/*
 * A Function0 whose invoke does one of four unrelated jobs chosen by caseIndex, casting input and
 * receiver to the types that case needs. Case 0 rebuilds a file from a base file and a binary
 * patch, and returns the output path and its SHA-256. Case 1 runs a block and posts its outcome to
 * a result callback on the main thread. Case 2 creates a Wire ProtoAdapter for a class, and the
 * default case checks camera stream use cases. Any throwable, checked or not, is rethrown
 * unchanged through sneakyThrow.
 */
package app.update;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.util.BsDiffPatcher;
import app.util.CrashLogger;
import app.util.FileBytes;
import app.util.ResourceCloser;

import bridge.ParamMap;

import cameracompat.CharacteristicsCompat;

import cameraimpl.CameraStreamConfig;

import camerainfo.CameraCharacteristicsHolder;

import channel.MethodResultCallback;

import common.DispatchRunnable;
import common.Registry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DeltaPatchTask implements Function0 {
    /**
     * The value picks the branch in invoke and so fixes the runtime types input and receiver must
     * have; a mismatch throws ClassCastException.
     */
    public final int caseIndex;
    public final Object input;
    public final Object receiver;

    public DeltaPatchTask(int caseIndex, Object input, Object receiver) {
        this.caseIndex = caseIndex;
        this.input = input;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke() {
        try {
            boolean supported = true;
            switch (this.caseIndex) {
                case 0: {
                    // Rebuilds the new APK from the base APK and a delta patch.
                    ParamMap params = (ParamMap) this.input;
                    // base, patch and out must all be present in params as strings; if one is
                    // missing, checkNotNull throws NullPointerException.
                    Object baseArg = params.argument("base");
                    Intrinsics.checkNotNull(baseArg);
                    File baseFile = new File((String) baseArg);
                    Object patchArg = params.argument("patch");
                    Intrinsics.checkNotNull(patchArg);
                    File patchFile = new File((String) patchArg);
                    Object outArg = params.argument("out");
                    Intrinsics.checkNotNull(outArg);
                    File outFile = new File((String) outArg);
                    File parent = outFile.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }

                    parent = outFile.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }

                    // Both temporary files are placed beside the output file and named from its
                    // name with a suffix.
                    File baseExp = new File(outFile.getParentFile(), Registry.concat(outFile.getName(), ".base.exp.tmp"));
                    File newExp = new File(outFile.getParentFile(), Registry.concat(outFile.getName(), ".new.exp.tmp"));

                    try {
                        // The base is copied to a temporary file, read from that copy, and the
                        // copy is deleted. The patch is also read whole into memory, so memory use
                        // grows with the size of both files.
                        AtomicFiles.copyFile(baseFile, baseExp);
                        byte[] baseBytes = FileBytes.read(baseExp);
                        baseExp.delete();
                        byte[] patchBytes = FileBytes.read(patchFile);
                        // The patcher writes through a 64 KiB buffer.
                        BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(newExp), 65536);
                        try {
                            BsDiffPatcher.applyPatch(baseBytes, patchBytes, stream);
                        } catch (Throwable e) {
                            ResourceCloser.closeSuppressed(stream, e);
                            throw e;
                        }
                        stream.close();
                        // The patched file is handed to AtomicFiles.replace only after the stream
                        // is closed, so all buffered bytes are on disk first.
                        AtomicFiles.replace(newExp, baseFile, outFile);
                    } finally {
                        // Runs after success or failure. Deleting a file that is already gone
                        // simply returns false.
                        baseExp.delete();
                        newExp.delete();
                    }

                    Pair[] entries = new Pair[2];
                    entries[0] = new Pair("out", outFile.getAbsolutePath());
                    // The hash is computed after replace, so it describes the final output file.
                    entries[1] = new Pair("sha256", ApkUpdatePlugin.computeSha256(outFile));
                    return MapsKt.mapOf(entries);
                }
                case 1: {
                    // Runs the block and hands its outcome to the callback on the main thread.
                    Function0 block = (Function0) this.input;
                    Object outcome;
                    try {
                        outcome = block.invoke();
                    } catch (Throwable e) {
                        // A throwing block is turned into a failure value, so the callback always
                        // receives an outcome and no exception escapes.
                        outcome = CrashLogger.createFailure(e);
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    MethodResultCallback callback = (MethodResultCallback) this.receiver;
                    // invoke returns Unit at once; the callback runs later, on the main looper.
                    handler.post(new DispatchRunnable(18, outcome, callback));
                    return Unit.INSTANCE;
                }
                case 2: {
                    Class type = (Class) this.input;
                    com.squareup.wire.ProtoAdapter adapter;
                    // When type is RuntimeEnumAdapter or one of its supertypes, an enum adapter is
                    // built for the receiver class. Otherwise type is created through its
                    // no-argument constructor and cast to ProtoAdapter.
                    if (type.isAssignableFrom(com.squareup.wire.RuntimeEnumAdapter.class)) {
                        adapter = new com.squareup.wire.RuntimeEnumAdapter((Class) this.receiver);
                    } else {
                        Object instance = type.newInstance();
                        Intrinsics.checkNotNull(instance);
                        adapter = (com.squareup.wire.ProtoAdapter) instance;
                    }

                    return adapter;
                }
                default: {
                    // True when the camera advertises the stream use case of every given surface.
                    CameraCharacteristicsHolder holder = (CameraCharacteristicsHolder) this.input;
                    CharacteristicsCompat characteristics = holder.characteristicsCompat;
                    Intrinsics.checkNotNullParameter(characteristics, "characteristicsCompat");
                    List configs = (List) this.receiver;
                    // Before API 33, or when the camera reports no use cases, the result is false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        long[] useCases = (long[]) characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES);
                        if (useCases != null && useCases.length != 0) {
                            HashSet set = new HashSet<>();
                            for (long useCase : useCases) {
                                set.add(useCase);
                            }
                            Iterator iterator = configs.iterator();
                            // The loop returns true once every config has been checked, and leaves
                            // at the first config whose use case is missing. Example: reported {0,
                            // 1} with configs 1, 1 gives true, and 1, 3 gives false. An empty list
                            // gives true.
                            do {
                                if (!iterator.hasNext()) {
                                    return supported;
                                }
                            } while (set.contains(((CameraStreamConfig) iterator.next()).streamUseCase.value()));
                        }
                    }
                    supported = false;
                    return supported;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws; its RuntimeException return type only lets this line
            // compile as a throw.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
