/*
 * Connects the framework to the shared client. Configuration keys are read into fields, and those
 * fields configure the client before authorization and again whenever a stored session is valid. A
 * successful authorization stores the token, expiry and refresh token through a, passes the token
 * to the client, and calls d(1, null). Sharing, user lookup and the other actions report results
 * through c with codes 9, 8, 6, 7 and 2.
 */
package cn.sharesdk.sohu.microblog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.compro.j;
import cn.sharesdk.framework.i;

import java.util.HashMap;

/**
 * <p><b>搜狐微博</b> 终端类。</p>
 * */
public class SohuMicroBlog extends AbstractWeibo {
	/** 微博的唯一标识 */
	public static final String NAME = "SohuMicroBlog";
	private String apiKey;
	private String consumerKey;
	private String consumerSecret;
	private String callbackUrl;
	private SohuApiClient api;

	public SohuMicroBlog(Context context) {
		super(context);
		api = SohuApiClient.getInstance();
	}

	/**
	 * Each field is filled by d with its key, for example callbackUrl from "CallbackUrl". These
	 * values feed the client in a() and a(int, Object).
	 */
	protected void a(String xml) {
		apiKey = d("ApiKey");
		consumerKey = d("ConsumerKey");
		consumerSecret = d("ConsumerSecret");
		callbackUrl = d("CallbackUrl");
	}

	public String getName() {
		return NAME;
	}

	public int getVersion() {
		return 1;
	}

	public int getPlatformId() {
		return 3;
	}

	protected void a() {
		api.setClientId(consumerKey, consumerSecret);
		// The appId matches getPlatformId.
		api.setAppId(3);
		api.setRedirectUri(callbackUrl);
		api.authorize(new AuthorizeListener() {
			public void startAuthorize() {
				// The page is built only after the setters above, because its constructor builds
				// the authorize URL from the shared client.
				SohuAuthorizePage page = new SohuAuthorizePage(getContext());
				page.a(NAME, this);
			}

			public void onError(Throwable t) {
				if (c != null) {
					c.onError(SohuMicroBlog.this, 1, t);
				}
			}

			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				a.putToken(token);

				// expiresIn stays 0 when expires_in is missing or not numeric, since
				// parseLong(null) throws and the exception is caught.
				long expiresIn = 0;
				try {
					expiresIn = Long.parseLong(values.getString("expires_in"));
				} catch (Throwable e) {}
				a.putExpiresIn(expiresIn);

				String refreshToken = values.getString("refresh_token");
				a.put("refresh_token", refreshToken);
				// The client gets the token now, so later calls in this process can use it before
				// a(int, Object) runs again.
				api.setAccessToken(token, refreshToken);

				d(1, null);
			}

			public void onCancel() {
				if (c != null) {
					c.onCancel(SohuMicroBlog.this, 1);
				}
			}
			
			public Context getContext() {
				return b;
			}
		});
	}

	protected void a(AbstractWeibo.ShareParams sp) {
		ShareParams params = null;
		// Converting to this subclass copies only text and imagePath.
		if (!(sp instanceof ShareParams)) {
			params = new ShareParams(sp);
		} else {
			params = (ShareParams) sp;
		}

		if (TextUtils.isEmpty(params.text)) {
			if (c != null) {
				Throwable t = new Throwable("Share text should not be empty or null!");
				c.onError(this, 9, t);
			}
			return;
		}

		HashMap<String, Object> response = null;
		// An empty or null imagePath sends a text-only update. Otherwise the path is uploaded as
		// pic.
		if (TextUtils.isEmpty(params.imagePath)) {
			response = api.updateStatus(params.text);
		} else {
			response = api.uploadStatus(params.text, params.imagePath);
		}

		if (response == null) {
			if (c != null) {
				Throwable t = new Throwable(" response is null");
				c.onError(this, 9, t);
			}
			return;
		}

		// An error "invalid token" with code 401 is reported as "invalid token (error_code=401)".
		// A missing code shows as "null".
		if (response.containsKey("error")) {
			String error = String.valueOf(response.get("error"));
			if (c != null) {
				error += " (error_code=" + response.get("code") + ")";
				Throwable t = new Throwable(error);
				c.onError(this, 9, t);
			}
			return;
		}

		// The params are stored in the response map under "ShareParams" before completion is
		// reported.
		response.put("ShareParams", params);
		if (c != null) {
			c.onComplete(this, 9, response);
		}
	}

	protected boolean a(int action, Object customObj) {
		// When isValid is true, the client is reconfigured from the stored values and the method
		// returns true. Otherwise b(action, customObj) is called and it returns false.
		if (isValid()) {
			api.setClientId(consumerKey, consumerSecret);
			api.setAppId(3);
			api.setRedirectUri(callbackUrl);
			String refreshToken = a.get("refresh_token");
			String token = a.getToken();
			api.setAccessToken(token, refreshToken);
			return true;
		}
		b(action, customObj);
		return false;
	}

	protected void c(String uid) {
		HashMap<String, Object> user = null;
		if (uid == null) {
			user = api.getCurrentUser();
		} else {
			user = api.getUserInfo(uid);
		}

		if (user == null) {
			if (c != null) {
				Throwable t = new Throwable(" response is null");
				c.onError(this, 8, t);
			}
			return;
		}

		i.c("%s get user infor response %s", NAME, user);
		// Only a lookup of the current user (null uid) stores the id and nickname. String.valueOf
		// turns a missing key into "null".
		if (uid == null) {
			a.putWeiboId(String.valueOf(user.get("id")));
			a.put("nickname", String.valueOf(user.get("screen_name")));
		}

		if (c != null) {
			c.onComplete(this, 8, user);
		}
	}

	protected j.a a(AbstractWeibo.ShareParams sp, HashMap<String, Object> response) {
		ShareParams params = (ShareParams) sp;
		j.a info = new j.a();
		// info.a, f and the image list are filled only for a non-null response. original_pic is
		// added only when it is present and non-empty.
		info.b = params.text;

		if (response != null) {
			info.a = String.valueOf(response.get("id"));

			Object pic = response.get("original_pic");
			String imagePath = pic == null ? null : String.valueOf(pic);
			if (imagePath != null && imagePath.length() > 0) {
				info.d.add(imagePath);
			}

			info.f = response;
		}
		return info;
	}

	/**
	 * No request is made; each of these three methods only reports onCancel with its own code,
	 * here 6, then 7 and 2.
	 */
	protected void b(String uid) {
		if (c != null) {
			c.onCancel(this, 6);
		}
	}

	protected void a(int action, int status, String target) {
		if (c != null) {
			c.onCancel(this, 7);
		}
	}

	protected void b(int action, int status, String target) {
		if (c != null) {
			c.onCancel(this, 2);
		}
	}

	/** 搜狐微博的分享参数 */
	public static class ShareParams extends AbstractWeibo.ShareParams {
		public ShareParams() {}

		public ShareParams(AbstractWeibo.ShareParams sp) {
			text = sp.text;
			imagePath = sp.imagePath;
		}
	}

}
