/*
 * Shows a WebView that loads the authorize URL from the shared client and watches each navigation
 * for the redirect URI. When a URL starts with that prefix, loading stops, a() is called, and the
 * key=value pairs after '#' go to a_3.onComplete as a Bundle. If the token fields are missing,
 * a_3.onError is called instead. The back key reports a_3.onCancel.
 */
package cn.sharesdk.sohu.microblog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.RegisterView;

/** OAuth授权页面  */
public class SohuAuthorizePage extends cn.sharesdk.framework.a_2 {
	private SohuApiClient api;
	private String authUrl;
	private String callbackPrefix;

	/**
	 * The URL is built here, so the client id, redirect URI and appId must already be set on the
	 * shared client before this page is created.
	 */
	public SohuAuthorizePage(Context context) {
		super(context);
		api = SohuApiClient.getInstance();
		authUrl = api.buildAuthorizeUrl(context);
		callbackPrefix = api.getRedirectUri();
	}

	protected RegisterView a(Context context) {
		RegisterView rv = new RegisterView(context);
		rv.a().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				a();
			}
		});

		WebView wv = rv.b();
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The client is installed before loadUrl so that even the first navigation is checked
		// against the redirect prefix.
		wv.setWebViewClient(new AuthorizeWebViewClient());
		wv.loadUrl(authUrl);

		return rv;
	}

	/**
	 * Cancel is reported only when super does not handle the key, and only on ACTION_DOWN, so one
	 * press reports once. The method returns false in every case.
	 */
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		if (!super.onKeyEvent(keyCode, event)) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (a_3 != null) {
					a_3.onCancel();
				}
			}
		}
		return false;
	}

	private class AuthorizeWebViewClient extends WebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			String prefix = callbackPrefix.toLowerCase();
			if (url.toLowerCase().startsWith(prefix)) {
				view.stopLoading();
				a();
				parseCallback(url);
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String prefix = callbackPrefix.toLowerCase();
			if (url.startsWith(prefix)) {
			    view.stopLoading();
                a();
                parseCallback(url);
				return true;
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		/**
		 * Both "access_token" and "expires_in" must appear somewhere in the URL, or onError is
		 * called. "cb#access_token=T&expires_in=3600" yields {access_token: T, expires_in: 3600}.
		 * With no '#', indexOf gives -1 and the whole URL is split. Pairs that do not split into
		 * exactly two parts are dropped, such as "a=b=c" or "key=". Values are not URL-decoded.
		 */
		private synchronized void parseCallback(String url) {
			if (a_3 != null) {
				if (!url.contains("access_token") || !url.contains("expires_in")) {
					// 应用未被授权
					a_3.onError(new Throwable());
					return;
				}
				Bundle values = new Bundle();
				try {
					String query = url.substring(url.indexOf('#') + 1);
					String[] pairs = query.split("&");
					for (String pairStr : pairs) {
						String[] pair = pairStr.split("=");
						if (pair.length == 2) {
							values.putString(pair[0], pair[1]);
						}
					}
				} catch (Throwable t) {
					a_3.onError(new Throwable());
					return;
				}
				a_3.onComplete(values);
			}
		}

	}

}
