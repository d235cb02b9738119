// Stand-in for the share plugin's result manager: isCalledBack is true while no share is pending,
// callback the pending result.
package dev.fluttercommunity.plus.share;

import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareSuccessManager {
    public final AtomicBoolean isCalledBack = new AtomicBoolean(true);
    public MethodChannel.Result callback;
}
