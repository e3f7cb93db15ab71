package cn.com.quarelor.chinadata_qd.util;

/**
 * The text and picture handed to the share screen.
 */
public class ShapeTools {

	public static String content = "";

	public static String picPath = "";
}
