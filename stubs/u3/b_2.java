// Stand-in for the share plugin's result manager: R is true while no share is pending, Q the pending result.
package u3;

import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.atomic.AtomicBoolean;

public class b_2 {
    public final AtomicBoolean R = new AtomicBoolean(true);
    public MethodChannel.Result Q;
}
