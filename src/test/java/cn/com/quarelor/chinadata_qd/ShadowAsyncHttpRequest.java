package cn.com.quarelor.chinadata_qd;

import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part for android-async-http 1.4.4, which runs every request of one client in the
 * client's single HttpContext: when requests overlap, as the home screen's three do, HttpClient 4.5
 * reads another request's connection from it after that one was released and fails the request
 * with "Connection has been shut down". This shadow gives each request its own context on top of
 * the client's, so that the cookie store and other shared attributes stay visible. Registered in
 * robolectric.properties.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpRequest", isInAndroidSdk = false)
public class ShadowAsyncHttpRequest {

	@RealObject
	private Runnable realRequest;

	@Implementation
	protected void __constructor__(AbstractHttpClient client, HttpContext context, HttpUriRequest request,
			ResponseHandlerInterface responseHandler) {
		Shadow.invokeConstructor(realRequest.getClass(), realRequest,
				ClassParameter.from(AbstractHttpClient.class, client),
				ClassParameter.from(HttpContext.class, new BasicHttpContext(context)),
				ClassParameter.from(HttpUriRequest.class, request),
				ClassParameter.from(ResponseHandlerInterface.class, responseHandler));
	}
}
