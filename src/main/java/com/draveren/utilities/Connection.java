package com.draveren.utilities;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class Connection {

	/**
	 * Prefixes ACTION_BASE_URL to the relative endpoint and always sends a multipart POST. For
	 * example, "login.php?" becomes the base URL followed by "login.php?".
	 */
	public static String sendPostData(String Url, Hashtable<String, String> mParams) throws Exception {
		return callWebService("POST", DraverenConstants.ACTION_BASE_URL + Url, mParams);
	}

	/**
	 * Any method other than "POST" (case-insensitive) is sent as GET, with the parameters in the
	 * URL's query string.
	 */
	public static String callWebService(String httpMethod, final String URL,
			Hashtable<String, String> mParams) throws Exception {
		String resp = "";
		try {

			Enumeration<String> e = mParams.keys();
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost postRequest = new HttpPost(URL);
			HttpGet getRequest = new HttpGet(URL);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			HttpResponse response;

			if (httpMethod.equalsIgnoreCase("POST")) {
				while (e.hasMoreElements()) {
					String key = e.nextElement();
					String value = mParams.get(key);
					// Each value becomes its own UTF-8 StringBody part. A Hashtable cannot hold null
					// keys or values, so none reach this loop.
					reqEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
				}

				postRequest.setEntity(reqEntity);
				response = httpClient.execute(postRequest);
			} else {
				StringBuilder query = new StringBuilder(URL.endsWith("?") ? "" : URL.contains("?") ? "&" : "?");
				while (e.hasMoreElements()) {
					String key = e.nextElement();
					String value = mParams.get(key);
					query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"))
							.append(e.hasMoreElements() ? "&" : "");
				}
				getRequest.setURI(URI.create(URL + query));
				response = httpClient.execute(getRequest);
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String sResponse;

			// readLine strips line breaks, so a multi-line response comes back joined with no
			// separators.
			while ((sResponse = reader.readLine()) != null) {
				resp = resp.concat(sResponse);

			}
		} catch (Exception e) {
			// Logged and passed on, so a failed call never looks like an empty or partial reply.
			Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
			throw e;
		}
		Log.v("Draveren app", "Response: " + resp);
		return resp;
	}

}
