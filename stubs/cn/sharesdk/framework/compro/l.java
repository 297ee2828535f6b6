// Stand-in for the host framework.
// The framework's stats server is not rebuilt: events are only logged.
package cn.sharesdk.framework.compro;

import android.content.Context;

import cn.sharesdk.framework.i;

public class l {
	private static l instance = new l();

	public static l a(Context context) {
		return instance;
	}

	public void a(a info) {
		i.c("stats: app %d called %s", info.a, info.b);
	}
}
