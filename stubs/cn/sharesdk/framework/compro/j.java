// Stand-in for the host framework.
package cn.sharesdk.framework.compro;

import java.util.ArrayList;
import java.util.HashMap;

public class j {
	/** The stats content of a share. */
	public static class a {
		public String a;
		public String b;
		public ArrayList<String> d = new ArrayList<String>();
		public HashMap<String, Object> f;
	}
}
