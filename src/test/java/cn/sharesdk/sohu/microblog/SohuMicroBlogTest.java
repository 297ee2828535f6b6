/*
 * Checks the platform's callbacks, stored login and server-side results, with a fresh server,
 * platform and Printer per test from SohuMicroBlogExample. Tests finish authorization in one of
 * three ways: by feeding a callback URL straight to the page's WebViewClient, by the full signIn
 * round trip, or by putting a token into weibo.a so no authorization is needed. Assertions compare
 * Printer.lines with the exact callback sequence, read the token store, and ask the server which
 * text it stored under a status id.
 */
package cn.sharesdk.sohu.microblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.compro.j;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import sohuapi.SohuApiServer;

@RunWith(RobolectricTestRunner.class)
public class SohuMicroBlogTest {
	private SohuApiServer server;
	/**
	 * JUnit builds a new test instance per test, so lines starts empty each time.
	 */
	private SohuMicroBlogExample.Printer listener = new SohuMicroBlogExample.Printer();
	private SohuMicroBlog weibo;

	@Before
	public void setUp() throws Exception {
		server = SohuMicroBlogExample.startServer();
		weibo = SohuMicroBlogExample.create(listener);
	}

	@After
	public void tearDown() {
		// Frees the port; the next setUp starts another server and points the API host property at
		// it.
		server.stop();
	}

	/**
	 * Fakes the redirect to CALLBACK with the given fragment without touching the server; the page
	 * must already be shown.
	 */
	private void callback(String fragment) {
		WebView view = SohuMicroBlogExample.page();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				SohuMicroBlogExample.CALLBACK + fragment);
	}

	private AbstractWeibo.ShareParams params(String text, String imagePath) {
		AbstractWeibo.ShareParams sp = new AbstractWeibo.ShareParams();
		sp.text = text;
		sp.imagePath = imagePath;
		return sp;
	}

	@Test
	public void authorizeStoresTheToken() {
		weibo.authorize();
		// expires_in is in seconds; with 3600 the token stays valid for the test.
		callback("#access_token=tok&expires_in=3600&refresh_token=ref");
		// Authorize's completion carries no map.
		assertEquals(Arrays.asList("onComplete 1 null"), listener.lines);
		assertEquals("tok", weibo.a.getToken());
		assertEquals("ref", weibo.a.get("refresh_token"));
		assertTrue(weibo.isValid());
		// A successful callback closes the authorize dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void authorizeErrorsAndCancel() {
		weibo.authorize();
		// A fragment without access_token ends in onError with a null message.
		callback("#expires_in=3600");
		weibo.authorize();
		// BACK on the dialog gives onCancel 1.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
				"android.permission.INTERNET");
		weibo.authorize();
		assertEquals(Arrays.asList("onError 1 null", "onCancel 1", "onError 1 application does "
				+ "not have the permission to connect the internet"), listener.lines);
		// None of the three attempts stored a valid token.
		assertFalse(weibo.isValid());
	}

	@Test
	public void shareEmptyTextAndCancelledActions() {
		// No expiry is stored, so TokenStore.isValid sees 0 and counts the token valid; actions
		// then run without authorizing.
		weibo.a.putToken("tok");
		weibo.share(params("", null));
		weibo.followFriend("1002");
		weibo.getTimeLine(20, 1, null);
		weibo.listFriend(20, 1, null);
		// Empty text fails with code 9. Follow, timeline and friend list end in onCancel with
		// codes 6, 7 and 2.
		assertEquals(Arrays.asList("onError 9 Share text should not be empty or null!",
				"onCancel 6", "onCancel 7", "onCancel 2"), listener.lines);
	}

	@Test
	public void shareAuthorizesFirstThenPostsTextAndPicture() throws Exception {
		// With no token, the share waits while authorization runs and only runs once signIn
		// completes; the '&', '%' and non-ASCII text checks the form encoding round trip.
		weibo.share(params("héllo & 100%", null));
		SohuMicroBlogExample.signIn();
		// Only the share's onComplete: authorization started by a waiting action adds no line of
		// its own.
		assertEquals(1, listener.lines.size());
		// The server numbers statuses from 1, so the first share's id maps to its first stored
		// text.
		assertEquals("héllo & 100%", server.text(listener.last.get("id")));
		assertEquals("héllo & 100%", ((AbstractWeibo.ShareParams) listener.last.get(
				"ShareParams")).text);

		// An empty temp file is enough to make the share upload as multipart with a picture.
		weibo.share(params("with a picture", File.createTempFile("pic", ".png").getPath()));
		AbstractWeibo.ShareParams sp = (AbstractWeibo.ShareParams) listener.last.get("ShareParams");
		// Builds the stats content from the result: info.a is the status id, info.d the picture
		// URLs.
		j.a info = weibo.a(sp, listener.last);
		assertEquals("with a picture", server.text(info.a));
		assertEquals(Arrays.asList(server.url() + "/pics/" + info.a), info.d);
		// The token is valid now, so this share ran at once and added one line.
		assertEquals(2, listener.lines.size());
	}

	@Test
	public void userInfoStoresOnlyTheCurrentUser() throws Exception {
		weibo.authorize();
		SohuMicroBlogExample.signIn();
		// Another user's data comes back in the result but is not stored in the login.
		weibo.showUser("1002");
		assertEquals("bob", listener.last.get("screen_name"));
		assertNull(weibo.a.get("nickname"));
		weibo.showUser(null);
		// Null shows the signed-in user, whose screen name and id are stored as nickname and
		// weiboId.
		assertEquals("alice", weibo.a.get("nickname"));
		assertEquals("1001", weibo.a.get("weiboId"));
	}

	@Test
	public void apiErrorEndsTheShare() {
		// The server does not know this token and answers 401 with error invalid_token; the share
		// ends with that message.
		weibo.a.putToken("unknown");
		weibo.share(params("text", null));
		assertEquals(Arrays.asList("onError 9 invalid_token (error_code=401)"), listener.lines);
	}
}
