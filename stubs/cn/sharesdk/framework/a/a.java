// Stand-in for the host framework.
package cn.sharesdk.framework.a;

/** A name and value pair. */
public class a {
	public String a;
	public String b;

	public a(String name, String value) {
		a = name;
		b = value;
	}
}
