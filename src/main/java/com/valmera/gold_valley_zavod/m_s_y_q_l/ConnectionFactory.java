/*
 * Creates a GET HttpURLConnection for a URL with fixed timeouts, leaving connecting, reading and
 * disconnecting to the caller.
 */
package com.valmera.gold_valley_zavod.m_s_y_q_l;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the plain GET connections that Splash.downloadText reads.
 */
public class ConnectionFactory {

    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        // Both timeouts are in milliseconds: 15 s to connect and 30 s for each read wait.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }
}
