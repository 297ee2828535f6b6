// Stand-in for the host framework.
package cn.sharesdk.framework;

import android.util.Log;

/** The framework's log. */
public class i {
	public static void c(String format, Object... args) {
		Log.i("framework", String.format(format, args));
	}
}
