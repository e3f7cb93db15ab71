// Stand-in for the Tencent weibo SDK's OAuth bean: an empty sign-in session, no tokens.
package com.tencent.weibo.beans;

public class OAuth {

	public OAuth() {
	}
}
