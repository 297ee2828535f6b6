// Stand-in for the host framework.
package cn.sharesdk.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Window;

/** The authorize page, shown in a Dialog. */
public abstract class a_2 {
	protected AuthorizeListener a_3;
	private Context context;
	private Dialog dialog;

	public a_2(Context context) {
		this.context = context;
	}

	protected abstract RegisterView a(Context context);

	/** Shows the page; the listener hears how authorization ends. */
	public void a(String name, AuthorizeListener listener) {
		a_3 = listener;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(a(context));
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				return onKeyEvent(keyCode, event);
			}
		});
		dialog.show();
	}

	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		return false;
	}

	/** Closes the page. */
	public void a() {
		dialog.dismiss();
	}
}
