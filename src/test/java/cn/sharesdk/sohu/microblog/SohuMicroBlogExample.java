/*
 * Runs the SohuMicroBlog platform under Robolectric against a local SohuApiServer and prints every
 * callback; SohuMicroBlogTest reuses its helpers. startServer starts the server and sets a system
 * property named after the API host, which the HTTP client c checks on every request and uses to
 * send it to the local server. create builds the platform on an activity that holds INTERNET, with
 * settings and a listener. page and signIn reach into the authorize dialog's WebView and complete
 * the OAuth redirect without a browser. run authorizes and signs in, then shares, then shows
 * users, and that order is required.
 */
package cn.sharesdk.sohu.microblog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.ActionListener;
import cn.sharesdk.framework.RegisterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import sohuapi.SohuApiServer;

/** The host app: runs each job against the API stand-in and prints every callback. */
@RunWith(RobolectricTestRunner.class)
public class SohuMicroBlogExample {
	/**
	 * Set as the CallbackUrl setting; SohuMicroBlogTest.callback appends an OAuth fragment to it
	 * to fake the redirect back from the authorize page.
	 */
	static final String CALLBACK = "http://localhost/sohu/callback";

	/** Prints each callback and keeps it. */
	static class Printer implements ActionListener {
		/**
		 * Every callback in order, so tests can compare the whole sequence, e.g. "onCancel 6".
		 */
		ArrayList<String> lines = new ArrayList<String>();
		/**
		 * Result map of the latest onComplete; onError and onCancel leave it as it was.
		 */
		HashMap<String, Object> last;

		void print(String line) {
			lines.add(line);
			System.out.println(line);
		}

		public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
			last = res;
			// Authorize completes with a null map, so its line reads "onComplete 1 null".
			print("onComplete " + action + " " + res);
		}

		public void onError(AbstractWeibo weibo, int action, Throwable t) {
			// Only the message is kept, so an error without one prints as "onError 1 null".
			print("onError " + action + " " + t.getMessage());
		}

		public void onCancel(AbstractWeibo weibo, int action) {
			print("onCancel " + action);
		}
	}

	/** The stand-in with two users; the API points at it. */
	static SohuApiServer startServer() throws Exception {
		// Port 0 lets the system pick a free port; the first user, 1001 alice, is the one the
		// server signs in, because its users map keeps insertion order.
		SohuApiServer server = new SohuApiServer(0, new String[] {"1001", "alice"},
				new String[] {"1002", "bob"});
		// c.send looks up a system property named after each URL's host and, if one is set, sends
		// the request to that base URL plus the original path and query, so this must be set
		// before any request.
		System.setProperty("api.t.sohu.com", server.url());
		return server;
	}

	/** The platform on an Activity of an app that holds INTERNET, with its settings. */
	static SohuMicroBlog create(ActionListener listener) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Without this permission, authorize fails with the missing-permission error, which
		// SohuMicroBlogTest.authorizeErrorsAndCancel checks by denying it.
		shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET");
		SohuMicroBlog weibo = new SohuMicroBlog(activity);
		weibo.setSettings("<SohuMicroBlog ApiKey=\"example\" ConsumerKey=\"example-key\" "
				+ "ConsumerSecret=\"example-secret\" CallbackUrl=\"" + CALLBACK + "\"/>");
		// Without a listener, AbstractWeibo.run skips authorize's completion callback, so set it
		// before any action.
		weibo.setActionListener(listener);
		return weibo;
	}

	/** The WebView of the authorize page on show. */
	static WebView page() {
		// Precondition: authorize, or an action waiting on it, has shown the dialog; the
		// RegisterView given to setContentView is the first child of the content frame.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(
				android.R.id.content);
		return ((RegisterView) content.getChildAt(0)).b();
	}

	/** Plays the WebView: asks the stand-in for the page and hands its redirect to the page. */
	static void signIn() throws Exception {
		WebView view = page();
		String url = shadowOf(view).getLastLoadedUrl().replace("https://api.t.sohu.com",
				System.getProperty("api.t.sohu.com"));
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The server answers with a 302 to the callback URL; following it would lose the Location
		// header that carries the token fragment.
		conn.setInstanceFollowRedirects(false);
		// Hands the redirect to the WebViewClient as a real WebView would, so the platform
		// receives access_token, expires_in and refresh_token; reading the header sends the
		// request.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				conn.getHeaderField("Location"));
	}

	@Test
	public void run() throws Exception {
		SohuApiServer server = startServer();
		SohuMicroBlog weibo = create(new Printer());
		// Sends android.util.Log output, including the stats and share lines logged through i.c,
		// to stdout.
		ShadowLog.stream = System.out;
		System.out.println(weibo.getName() + " version " + weibo.getVersion() + " id "
				+ weibo.getPlatformId());

		weibo.authorize();
		signIn();
		AbstractWeibo.ShareParams sp = new SohuMicroBlog.ShareParams();
		// The text, image and uid system properties vary a run, e.g. -Dimage=/path/pic.png.
		sp.text = System.getProperty("text", "Hello from the example");
		weibo.share(sp);
		// The same params object is reused, so the second share repeats the text with the picture;
		// it is skipped when no image is given.
		sp.imagePath = System.getProperty("image");
		if (sp.imagePath != null) {
			weibo.share(sp);
		}
		// Null shows the signed-in user, alice.
		weibo.showUser(null);
		weibo.showUser(System.getProperty("uid", "1002"));
		server.stop();
	}
}
