/*
 * Edge-server HTTP communicator that reuses the transport of AbsUrlCommunicator and registers
 * itself under EdgeCommunicator through hashClass. Its login clears all cookies first, which
 * requires the default CookieHandler to be a CompositeCookieManager. It then posts the parameters
 * as a form-encoded body.
 */
package com.vallenex.android.backoffice;

import android.content.Context;

import com.vallenex.android.AbsUrlCommunicator;
import com.vallenex.android.interfaces.Communicator;
import com.vallenex.android.interfaces.Singleton;
import com.vallenex.android.offline.OfflineResponseCache;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class EdgeUrlCommunicator extends AbsUrlCommunicator
		implements EdgeCommunicator
{
	private static final String TAG = EdgeUrlCommunicator.class.getSimpleName();
	
	public static EdgeUrlCommunicator instantiate(Context context, int cores, OfflineResponseCache offlineResponseCache) {
		return new EdgeUrlCommunicator(context, cores, offlineResponseCache);
	}
	
	public EdgeUrlCommunicator(Context context, int cores, OfflineResponseCache offlineResponseCache) {
		super( context, cores, offlineResponseCache );
	}

	@Override
	public Communicator.HttpResponse login(URL url, Map<String, String> headers, Map<String, String> parameters) throws IOException
	{
		//remove old cookies
		((CompositeCookieManager)CookieHandler.getDefault()).removeAllCookies();
		// Pairs are joined with '&'. Values are URL-encoded as UTF-8, but keys are not: {user="a
		// b"} gives "user=a+b". parameters must not be null.
		StringBuilder sb = new StringBuilder("");
		for (String key : parameters.keySet()) {
			sb.append(sb.length() == 0 ? "" : "&")
					.append(key)
					.append("=")
					.append(URLEncoder.encode(parameters.get(key), "UTF-8"));
		}

		// A null headers map is replaced with a new one. A map supplied by the caller gets
		// Content-Type added in place.
		if( headers == null ) {
			headers = new HashMap<String, String>();
		}

		headers.put("Content-Type", "application/x-www-form-urlencoded");
		return post(url, headers, sb.toString());
	}

	@Override
	public Class<? extends Singleton> hashClass() {
		return EdgeCommunicator.class;
	}

	@Override
	public void cleanup() {
	}
}
