// Stand-in for the host framework.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/** A platform's login, kept in the app's SharedPreferences under the platform's name. */
public class TokenStore {
	private SharedPreferences prefs;

	public TokenStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putToken(String token) {
		put("token", token);
	}

	public String getToken() {
		return get("token");
	}

	/** 0: no known expiry. */
	public void putExpiresIn(long seconds) {
		long expiresAt = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
		prefs.edit().putLong("expiresAt", expiresAt).commit();
	}

	public void putWeiboId(String id) {
		put("weiboId", id);
	}

	public void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	/** A token that has not expired. */
	public boolean isValid() {
		long expiresAt = prefs.getLong("expiresAt", 0);
		return getToken() != null && (expiresAt == 0 || System.currentTimeMillis() < expiresAt);
	}
}
