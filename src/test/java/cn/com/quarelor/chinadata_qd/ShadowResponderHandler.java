package cn.com.quarelor.chinadata_qd;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part for android-async-http 1.4.4, whose ResponderHandler holds the response handler
 * only weakly: a garbage collection between a response and its delivery drops the callback (the
 * library's issue 453, fixed in later versions). A device's main looper delivers at once; here the
 * test idles the looper later, so this shadow keeps the response handler as long as its
 * ResponderHandler lives. Registered in robolectric.properties.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {

	@RealObject
	private Handler realHandler;

	private AsyncHttpResponseHandler responder;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		this.responder = responder;
		Shadow.invokeConstructor(realHandler.getClass(), realHandler,
				ClassParameter.from(AsyncHttpResponseHandler.class, responder));
	}
}
