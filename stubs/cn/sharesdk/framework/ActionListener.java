// Stand-in for the host framework.
package cn.sharesdk.framework;

import java.util.HashMap;

/** The app's listener for the actions of a platform. */
public interface ActionListener {
	void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res);

	void onError(AbstractWeibo weibo, int action, Throwable t);

	void onCancel(AbstractWeibo weibo, int action);
}
