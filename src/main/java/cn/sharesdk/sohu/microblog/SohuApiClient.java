/*
 * Keeps one shared client that holds the OAuth2 settings and access token, builds the token-style
 * authorize URL, and calls the users/show and statuses update/upload endpoints. clientId,
 * redirectUri and appId must be set before buildAuthorizeUrl, and accessToken before any endpoint
 * call. Each endpoint method sends an "Authorization: OAuth2 <token>" header and passes the full
 * URL, the relative path and appId to httpClient.a. A non-empty reply goes through e().a, whose
 * result is returned. An empty reply or any Throwable gives null.
 */
package cn.sharesdk.sohu.microblog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.sharesdk.framework.AuthorizeListener;
import cn.sharesdk.framework.a.a;
import cn.sharesdk.framework.compro.l;
import cn.sharesdk.framework.e;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/** 搜狐微博客户端 */
public class SohuApiClient {
	/**
	 * The authorize page and the platform class both reach this instance through getInstance, so
	 * values one of them sets are seen by the other.
	 */
	private static SohuApiClient instance;
	private cn.sharesdk.framework.a.c httpClient;
	private String clientId;
	private String accessToken;
	private String redirectUri;
	private int appId;

	public static SohuApiClient getInstance() {
		if (instance == null) {
			instance = new SohuApiClient();
		}
		return instance;
	}

	private SohuApiClient() {
		httpClient = cn.sharesdk.framework.a.c.a();
	}

	public void setClientId(String clientId, String clientSecret) {
		this.clientId = clientId;
	}

	public void setRedirectUri(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	/**
	 * If the permission check fails, onError is reported and startAuthorize is never called, so no
	 * page opens.
	 */
	public void authorize(AuthorizeListener l) {
		if (!hasInternetPermission(l.getContext())) {
			String errormsg = "application does not have the permission to connect the internet";
			l.onError(new Throwable(errormsg));
			return;
		}

		// The CookieSyncManager is created first because older Android releases need it before
		// CookieManager is used. Clearing cookies keeps an earlier login session from carrying
		// into the authorize WebView.
		CookieSyncManager.createInstance(l.getContext());
		CookieManager.getInstance().removeAllCookie();

		if (l != null) {
			l.startAuthorize();
		}
	}

	private boolean hasInternetPermission(Context context) {
		// Returns true only for PERMISSION_GRANTED, checked for the calling process or this app.
		int hasPermission = context.checkCallingOrSelfPermission("android.permission.INTERNET");
		return hasPermission == PackageManager.PERMISSION_GRANTED;
	}

	/** 获取授权前的url */
	public String buildAuthorizeUrl(Context context) {
		StringBuffer authorizeUrl = new StringBuffer();
		String uri = "/oauth2/authorize";
		authorizeUrl.append(uri);
		authorizeUrl.append("?client_id=" + clientId);
		authorizeUrl.append("&scope=basic");
		// response_type=token makes the token come back in the redirect URL's fragment, which is
		// what SohuAuthorizePage.parseCallback reads after '#'.
		authorizeUrl.append("&response_type=token");
		authorizeUrl.append("&redirect_uri=" + redirectUri);
		authorizeUrl.append("&display=mobile");

		// 收集sdk的统计信息
		cn.sharesdk.framework.compro.a info = new cn.sharesdk.framework.compro.a();
		info.b = uri;
		info.a = appId;
		l.a(context).a(info);

		return "https://api.t.sohu.com" + authorizeUrl.toString();
	}

	public void setAccessToken(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
	}

	/** 获取当前用户的信息 */
	public HashMap<String, Object> getCurrentUser() {
		// Failures are printed and turned into null, the same result as an empty reply, so callers
		// test only for null.
		try {
			String url = "https://api.t.sohu.com/users/show.json";
			ArrayList<a> headers = new ArrayList<a>();
			headers.add(new a("Authorization", "OAuth2 "
					+ accessToken));
			String uri = "/users/show.json";
			// Here the third argument is the header list, matching getUserInfo. updateStatus and
			// uploadStatus pass headers fourth through a different overload.
			String jsonResp = httpClient.a(url, null, headers, null,
					uri, appId);
			if (jsonResp != null && jsonResp.length() > 0) {
				return new e().a(jsonResp);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/** 获取用户资料 */
	public HashMap<String, Object> getUserInfo(String uid) {
		try {
			// The uid goes into the path unchanged, for example "123" gives
			// "/users/show/123.json".
			String uri = "/users/show/" + uid + ".json";
			String url = "https://api.t.sohu.com" + uri;
			ArrayList<a> headers = new ArrayList<a>();
			headers.add(new a("Authorization", "OAuth2 "
					+ accessToken));
			String jsonResp = httpClient.a(url, null, headers, null, uri, appId);
			if (jsonResp != null && jsonResp.length() > 0) {
				return new e().a(jsonResp);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/** 添加一条文字信息 */
	public HashMap<String, Object> updateStatus(String content) {
		try {
			String url = "https://api.t.sohu.com/statuses/update.json";
			ArrayList<a> postParams = new ArrayList<a>();
			// The status text is URL-encoded as UTF-8 before it is added as a parameter.
			postParams.add(new a("status", URLEncoder.encode(content, "utf-8")));

			ArrayList<a> headers = new ArrayList<a>();
			headers.add(new a("Authorization", "OAuth2 "
					+ accessToken));

			String uri = "/statuses/update.json";
			// The (a) cast on null picks the overload whose third parameter is a single a, the
			// same one uploadStatus uses for its pic entry.
			String jsonResp = httpClient.a(url, postParams, (a) null, headers, uri, appId);
			if (jsonResp != null && jsonResp.length() > 0) {
				return new e().a(jsonResp);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/** 上传文字和图片 */
	public HashMap<String, Object> uploadStatus(String content, String imageFile) {
		try {
			String url = "https://api.t.sohu.com/statuses/upload.json";
			ArrayList<a> headers = new ArrayList<a>();
			headers.add(new a("Authorization", "OAuth2 "
					+ accessToken));
			
			// The pic entry carries the image file path exactly as given.
			a pic = new a("pic", imageFile);
			
			ArrayList<a> params = new ArrayList<a>();
			params.add(new a("status", URLEncoder.encode(content, "utf-8")));
			String uri = "/statuses/upload.json";
			String jsonResp = httpClient.a(url, params, pic, headers, uri, appId);
			if (jsonResp != null && jsonResp.length() > 0) {
				return new e().a(jsonResp);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

}
