/*
 * Holds the parts of an Android Intent (action, category, explicit component, data URI and string
 * extras) plus a fallback flag, and builds a real Intent from them on demand. The constructor
 * takes a bit mask that swaps chosen arguments for their defaults, so callers can leave parts out.
 * toIntent then skips any part that is null or empty. equals, hashCode and toString cover all
 * seven fields, so two specs with the same parts behave as equal values.
 */
package app.update;

import android.content.Intent;
import android.net.Uri;

import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class AutostartIntentSpec {
    public final String action;
    /**
     * No category is passed in: it is either the DEFAULT category string or null when mask bit 2
     * is set.
     */
    public final String category;
    public final String componentPackage;
    public final String componentClass;
    public final String dataUri;
    public final Map extras;
    /**
     * True unless mask bit 0x40 is set. toIntent does not read it; it only takes part in equals,
     * hashCode and toString.
     */
    public final boolean isAppDetailsFallback;

    // Each set bit in mask replaces the matching value with its default.
    public AutostartIntentSpec(
            String action,
            String componentPackage,
            String componentClass,
            String dataUri,
            Map extras,
            int mask) {
        // Example: mask 0x12 sets bits 0x02 and 0x10, so it keeps action, package, class and
        // extras, drops the category and data URI, and leaves the fallback flag true. Mask 0 keeps
        // every argument and uses the DEFAULT category.
        Map resolvedExtras = (mask & 0x20) != 0 ? MapsKt.emptyMap() : extras;
        String resolvedAction = (mask & 1) != 0 ? null : action;
        String resolvedCategory = (mask & 2) != 0 ? null : "android.intent.category.DEFAULT";
        String resolvedPackage = (mask & 4) != 0 ? null : componentPackage;
        String resolvedClass = (mask & 8) != 0 ? null : componentClass;
        String resolvedData = (mask & 0x10) != 0 ? null : dataUri;
        // This bit works the other way from the rest: setting it turns the flag off.
        boolean appDetailsFallback = (mask & 0x40) == 0;
        this.action = resolvedAction;
        this.category = resolvedCategory;
        this.componentPackage = resolvedPackage;
        this.componentClass = resolvedClass;
        this.dataUri = resolvedData;
        this.extras = resolvedExtras;
        this.isAppDetailsFallback = appDetailsFallback;
    }

    /**
     * Builds a new Intent on each call. An empty string is treated the same as null, so it never
     * reaches the Intent.
     */
    public final Intent toIntent(boolean newTask) {
        Intent intent = new Intent();
        String act = this.action;
        if (act != null && act.length() != 0) {
            intent.setAction(act);
        }

        String cat = this.category;
        if (cat != null && cat.length() != 0) {
            intent.addCategory(cat);
        }

        // The explicit component is set only when both package and class are non-empty; a package
        // given alone is dropped.
        String pkg = this.componentPackage;
        if (pkg != null && pkg.length() != 0) {
            String cls = this.componentClass;
            if (cls != null && cls.length() != 0) {
                intent.setClassName(pkg, cls);
            }
        }

        String data = this.dataUri;
        if (data != null && data.length() != 0) {
            intent.setData(Uri.parse(data));
        }

        // Each key and value is cast to String, so a non-String extra throws ClassCastException.
        // extras must not be null; mask bit 0x20 gives an empty map instead.
        for (Map.Entry entry : (Set<Map.Entry>) this.extras.entrySet()) {
            intent.putExtra((String) entry.getKey(), (String) entry.getValue());
        }

        // FLAG_ACTIVITY_NEW_TASK is needed when the Intent is started from a context that is not
        // an Activity.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AutostartIntentSpec)) {
            return false;
        }
        AutostartIntentSpec that = (AutostartIntentSpec) other;
        if (!Intrinsics.areEqual(this.action, that.action)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.category, that.category)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.componentPackage, that.componentPackage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.componentClass, that.componentClass)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dataUri, that.dataUri)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.extras, that.extras)) {
            return false;
        }
        return this.isAppDetailsFallback == that.isAppDetailsFallback;
    }

    @Override
    public final int hashCode() {
        // Null fields add 0, and each step multiplies by 31. It hashes the same fields that equals
        // compares, so equal specs get equal hashes.
        int result = (this.action == null ? 0 : this.action.hashCode()) * 31;
        result = (result + (this.category == null ? 0 : this.category.hashCode())) * 31;
        result = (result + (this.componentPackage == null ? 0 : this.componentPackage.hashCode())) * 31;
        result = (result + (this.componentClass == null ? 0 : this.componentClass.hashCode())) * 31;
        result = (result + (this.dataUri == null ? 0 : this.dataUri.hashCode())) * 31;
        result = (this.extras.hashCode() + result) * 31;
        return Boolean.hashCode(this.isAppDetailsFallback) + result;
    }

    @Override
    public final String toString() {
        return "AutostartIntentSpec(action=" + this.action + ", category=" + this.category + ", componentPackage="
                + this.componentPackage + ", componentClass=" + this.componentClass + ", dataUri=" + this.dataUri
                + ", extras=" + this.extras + ", isAppDetailsFallback=" + this.isAppDetailsFallback + ")";
    }
}
