// Stand-in for the Sina weibo SDK's WeiboParameters: request parameters kept in the order added.
package cn.com.quarelor.chinadata_qd.weibo.net;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {

	private final List<String> mKeys = new ArrayList<String>();
	private final List<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	/**
	 * The value first added under key, or null.
	 */
	public String getValue(String key) {
		int index = mKeys.indexOf(key);
		return index < 0 ? null : mValues.get(index);
	}
}
