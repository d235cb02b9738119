// Stand-in for Sentry Android's build info provider (passed through, not read).
package io.sentry.android.core;

public final class E_2 {
}
