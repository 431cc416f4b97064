/*
 * Sends name-value pairs to a URL as a UTF-8 form body and parses the whole reply as one JSON
 * object. Every IOException or JSONException is logged and turned into an empty JSONObject, so a
 * caller sees a failure as missing keys rather than as an exception.
 */
package model;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Send the parameters form-encoded to the url and read the JSON answer.
	 * 
	 * @return the answer, or an empty object if the request or the parse failed.
	 */
	public static JSONObject makeHttpRequest(String url, String method,
			List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Names and values are percent-encoded, so "s&cret 2=" is sent as s%26cret+2%3D
				// and its & and = cannot split the form.
				body.append(URLEncoder.encode(pair.getName(), "UTF-8"))
						.append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			// The body is written even when params is empty, in which case it is zero bytes.
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// read the whole answer
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8")
					.useDelimiter("\\A");
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token. An empty reply has no token and becomes "", which JSONObject
			// rejects, so it ends in the parse-failure branch.
			String answer = in.hasNext() ? in.next() : "";
			in.close();
			return new JSONObject(answer);
		} catch (IOException e) {
			Log.e("JSONParser", "request failed " + e.toString());
		} catch (JSONException e) {
			Log.e("JSONParser", "parse failed " + e.toString());
		}
		return new JSONObject();
	}
}
