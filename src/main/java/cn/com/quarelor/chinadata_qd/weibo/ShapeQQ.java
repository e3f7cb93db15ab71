package cn.com.quarelor.chinadata_qd.weibo;

import com.tencent.weibo.beans.OAuth;

/**
 * The Tencent weibo session that ShapeQQActivity posts with.
 */
public class ShapeQQ {

	public static OAuth oAuth = new OAuth();
}
