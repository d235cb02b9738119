// Stand-in for the Flutter-side sink that receives status events as maps.
package bridge;

import java.util.Map;

public interface ResultCallback {
    void onResult(Map values);
}
