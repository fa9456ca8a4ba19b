// Stand-in for ContextCompat of the Android Support Library (support-v4 23+), which no reachable
// registry serves; only the member that Alearny calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
