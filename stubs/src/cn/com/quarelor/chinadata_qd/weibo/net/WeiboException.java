// Stand-in for the Sina weibo SDK's WeiboException: a failed request.
package cn.com.quarelor.chinadata_qd.weibo.net;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
