// Stand-in for the host framework.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.framework.compro.j;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A platform as the host drives it: the app calls the public methods, the plug-in the rest. */
public abstract class AbstractWeibo {
	/** The login; the app reads it too. */
	public final TokenStore a;
	protected final Context b;
	protected ActionListener c;
	private HashMap<String, String> settings = new HashMap<String, String>();
	private int pendingAction;
	private Object pendingExtra;

	public AbstractWeibo(Context context) {
		b = context;
		a = new TokenStore(context, getName());
	}

	public boolean isValid() {
		return a.isValid();
	}

	/** The app setting of that name. */
	protected String d(String key) {
		return settings.get(key);
	}

	/** Hands the platform's settings element, e.g. {@code <Name ApiKey="..."/>}. */
	public void setSettings(String xml) {
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(xml);
		while (m.find()) {
			settings.put(m.group(1), m.group(2));
		}
		a(xml);
	}

	/** Every callback goes to the app's listener; a completed share is logged for the stats. */
	public void setActionListener(final ActionListener listener) {
		c = new ActionListener() {
			public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
				if (action == 9) {
					j.a info = a((ShareParams) res.get("ShareParams"), res);
					i.c("%s shared %s: %s %s", getName(), info.a, info.b, info.d);
				}
				listener.onComplete(weibo, action, res);
			}

			public void onError(AbstractWeibo weibo, int action, Throwable t) {
				listener.onError(weibo, action, t);
			}

			public void onCancel(AbstractWeibo weibo, int action) {
				listener.onCancel(weibo, action);
			}
		};
	}

	public void authorize() {
		act(1, null);
	}

	public void share(ShareParams sp) {
		act(9, sp);
	}

	public void showUser(String uid) {
		act(8, uid);
	}

	public void followFriend(String uid) {
		act(6, uid);
	}

	public void getTimeLine(int count, int page, String target) {
		act(7, new Object[] {count, page, target});
	}

	public void listFriend(int count, int page, String target) {
		act(2, new Object[] {count, page, target});
	}

	private void act(int action, Object extra) {
		if (a(action, extra)) {
			run(action, extra);
		}
	}

	private void run(int action, Object extra) {
		Object[] args = extra instanceof Object[] ? (Object[]) extra : null;
		switch (action) {
			case 1:
				if (c != null) {
					c.onComplete(this, 1, null);
				}
				break;
			case 9:
				a((ShareParams) extra);
				break;
			case 8:
				c((String) extra);
				break;
			case 6:
				b((String) extra);
				break;
			case 7:
				a((Integer) args[0], (Integer) args[1], (String) args[2]);
				break;
			case 2:
				b((Integer) args[0], (Integer) args[1], (String) args[2]);
				break;
		}
	}

	/** Not authorized: the action waits while authorization runs. */
	protected void b(int action, Object extra) {
		pendingAction = action;
		pendingExtra = extra;
		a();
	}

	/** Authorization completed: the waiting action runs. */
	protected void d(int action, Object extra) {
		run(pendingAction, pendingExtra);
	}

	public abstract String getName();

	public abstract int getVersion();

	public abstract int getPlatformId();

	protected abstract void a(String xml);

	/** The check before each action; false when it has to wait. */
	protected abstract boolean a(int action, Object extra);

	protected abstract void a();

	protected abstract void a(ShareParams sp);

	protected abstract void c(String uid);

	protected abstract void b(String uid);

	protected abstract void a(int count, int page, String target);

	protected abstract void b(int count, int page, String target);

	protected abstract j.a a(ShareParams sp, HashMap<String, Object> response);

	public static class ShareParams {
		public String text;
		public String imagePath;
	}
}
