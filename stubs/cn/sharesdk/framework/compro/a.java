// Stand-in for the host framework.
package cn.sharesdk.framework.compro;

/** A stats event: an API path called by an app. */
public class a {
	public int a;
	public String b;
}
