// Stand-in for the Tencent weibo SDK's TAPI: checks a post and answers as the service would,
// without any network. The answer is a JSON object whose errcode is 0 for an accepted post.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import java.io.File;

import org.json.JSONObject;

public class TAPI {

	private final String mVersion;

	public TAPI(String version) {
		mVersion = version;
	}

	public String add(OAuth oAuth, String format, String content, String clientip)
			throws Exception {
		if (content == null || content.trim().length() == 0) {
			return answer(1, "content is empty");
		}
		return answer(0, "ok");
	}

	public String addPic(OAuth oAuth, String format, String content, String clientip,
			String picpath) throws Exception {
		if (content == null || content.trim().length() == 0) {
			return answer(1, "content is empty");
		}
		if (picpath == null || !new File(picpath).isFile()) {
			return answer(2, "picture not found: " + picpath);
		}
		return answer(0, "ok");
	}

	/**
	 * Nothing is open, so there is nothing to close.
	 */
	public void shutdownConnection() {
	}

	private String answer(int errcode, String msg) throws Exception {
		JSONObject json = new JSONObject();
		json.put("errcode", errcode);
		json.put("msg", msg);
		json.put("version", mVersion);
		return json.toString();
	}
}
