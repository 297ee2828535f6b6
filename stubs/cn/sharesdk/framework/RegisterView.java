// Stand-in for the host framework.
package cn.sharesdk.framework;

import android.content.Context;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/** A title bar with a back control, above a WebView. */
public class RegisterView extends LinearLayout {
	private Button back;
	private WebView webView;

	public RegisterView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout titleBar = new LinearLayout(context);
		back = new Button(context);
		back.setText("Back");
		titleBar.addView(back);
		addView(titleBar);
		webView = new WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public Button a() {
		return back;
	}

	public WebView b() {
		return webView;
	}
}
