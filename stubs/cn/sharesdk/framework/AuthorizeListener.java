// Stand-in for the host framework.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Bundle;

public interface AuthorizeListener {
	void startAuthorize();

	void onError(Throwable t);

	void onComplete(Bundle values);

	void onCancel();

	Context getContext();
}
