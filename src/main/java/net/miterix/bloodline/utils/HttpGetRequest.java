/*
 * Fetches text over HTTP and parses the server's JSON replies. Both fetch routes end in readAll,
 * which copies the stream in 4 KB chunks, decodes it as UTF-8 and closes the stream even on
 * failure. CreateRequest also disconnects afterwards. getJSONObjectFromResponce expects a JSON
 * array and takes its first element.
 */
package net.miterix.bloodline.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpGetRequest {

	// Returns the body of an HTTP GET on the given url
	public static String CreateRequest(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			return readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	public static String convertResponseToString(HttpResponse response) throws IOException {
		return readAll(response.getEntity().getContent());
	}

	// The profile comes as an array holding one object
	public static JSONObject getJSONObjectFromResponce(String responce) throws JSONException {
		// Text that is not an array, or an empty array "[]", makes this throw JSONException rather
		// than return null.
		return new JSONArray(responce).getJSONObject(0);
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decoding only after all bytes are read keeps a multi-byte UTF-8 character intact
			// when it is split across two 4096-byte chunks.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
