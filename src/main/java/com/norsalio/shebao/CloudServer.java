package com.norsalio.shebao;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

// The app's client of its cloud server: each request names an action, each answer is JSON.
public class CloudServer {
	private static final String HOST = "update.example";
	private static CloudServer instance;

	public static synchronized CloudServer get() {
		if (instance == null) instance = new CloudServer();
		return instance;
	}

	// the newest version on the server, or null on any failure
	public UpdateResult checkUpdate() {
		try {
			JSONObject json = new JSONObject(request("check_update"));
			UpdateResult result = new UpdateResult();
			result.serverVersion = json.getInt("serverVersion");
			result.downUrl = json.optString("downUrl", null);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// the groups of an action: [{"title": ..., "items": [{"title": ..., "description": ...}]}]
	public JSONArray getCateList(String action) throws Exception {
		return new JSONArray(request(action));
	}

	private String request(String action) throws Exception {
		URL url = new URL(String.format("http://%s/api?action=%s", HOST, URLEncoder.encode(action, "UTF-8")));
		HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setConnectTimeout(10000);
		httpConnection.setReadTimeout(20000);
		try {
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + httpConnection.getResponseCode());
			}
			InputStream is = httpConnection.getInputStream();
			return new Scanner(is, "UTF-8").useDelimiter("\\A").next();
		} finally {
			httpConnection.disconnect();
		}
	}
}
