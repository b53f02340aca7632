/*
 * Holds one public int constant, mainLayoutId, in a final class.
 */
package app.res.ids;

public final class MiscResIds
{
	public static final int mainLayoutId = 0x7F0E0000;
}
