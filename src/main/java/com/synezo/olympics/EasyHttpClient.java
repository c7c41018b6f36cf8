/*
 * Downloads a URL into a UTF-8 string with HttpURLConnection, using a 15-second connect and read
 * timeout and asking for gzip. Any status other than 200, or any IOException, is logged and turned
 * into null, and the connection is disconnected on every exit path.
 */
package com.synezo.olympics;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Fetches a page as text. Asks for gzip and inflates a gzip body; returns null when the page
 * can't be fetched.
 */
public class EasyHttpClient {
    private static final String TAG = "EasyHttpClient";
    private static final int TIMEOUT_MILLIS = 15000;

    public String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            // Inflation depends on the response's Content-Encoding, so a server that ignores the
            // gzip request is read as is.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The bytes are decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.i(TAG, "Could not fetch " + url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
