package com.example.lookupgps;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the OSM map XML in the background and parses it on the main thread, so Global is
 * filled whole before the next fix reads it.
 */
public class RequestMap extends AsyncTask<String, Void, String> {
	private static final String TAG = "RequestMap";

	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.e(TAG, "Download failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			return;
		}
		try {
			new OsmXmlParser().parse(result);
		} catch (Exception e) {
			Log.e(TAG, "Parse failed: " + e);
		}
	}
}
