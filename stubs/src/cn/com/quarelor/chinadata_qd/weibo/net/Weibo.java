// Stand-in for the Sina weibo SDK's Weibo: only the API base the app builds its URLs from.
package cn.com.quarelor.chinadata_qd.weibo.net;

public class Weibo {

	public static String SERVER = "https://api.weibo.com/2/";

	public Weibo() {
	}
}
