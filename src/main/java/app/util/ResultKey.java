/*
 * Value key taking the R and S fields of a MultiRoleHandler as a ResultEntry and an Integer, with
 * equality and hash over both.
 */
package app.util;

import java.util.Arrays;
import java.util.Objects;

import io.sentry.MultiRoleHandler;

public final class ResultKey {
    public final ResultEntry entry;
    public final Integer code;

    public ResultKey(MultiRoleHandler holder) {
        this.entry = (ResultEntry) holder.R;
        this.code = (Integer) holder.S;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ResultKey)) {
            return false;
        }
        ResultKey other = (ResultKey) obj;
        // The trailing null comparisons are always true, so equality depends only on entry and
        // code, either of which may be null.
        return Objects.equals(this.entry, other.entry) && Objects.equals(this.code, other.code) && Objects.equals(null, null) && Objects.equals(null, null);
    }

    @Override
    public final int hashCode() {
        // The two null slots hash the same for every key, so the hash still agrees with equals.
        return Arrays.hashCode(new Object[]{this.entry, this.code, null, null});
    }
}
