/*
 * Fetches a URL with caching turned off both in the connection and in the request header, rejects
 * any status other than 200 and returns the whole body decoded as UTF-8; the connection is
 * disconnected on every path.
 */
package cn.seldanix.process_utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP fetches.
 */
public class HttpCommunication {
    /** The text at url, fetched with caching off; a status other than 200 is an IOException. */
    public static String getFileStringFromServerNoCache(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setUseCaches(false);
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request, so the 10-second timeouts must be set before it;
            // a stalled server then ends in an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int size;
            while ((size = input.read(buffer)) != -1) {
                text.write(buffer, 0, size);
            }
            input.close();
            // Bytes are gathered first and decoded once, so a UTF-8 character split across two
            // 4096-byte reads stays whole.
            return new String(text.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
