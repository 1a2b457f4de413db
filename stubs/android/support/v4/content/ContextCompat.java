// Stand-in for the support library's android.support.v4.content.ContextCompat (support-compat 27.1.x),
// on the framework's Context (API 23+).
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
