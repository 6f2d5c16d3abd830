package network;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.network.HttpClient;
import logging.Logger;

/**
 * Requests of the older services to the app's own server, through {@link HttpClient} (which
 * sends to the server the setting names).
 */
public class ReportSender {

    private static ReportSender instance;
    private final HttpClient client;

    private ReportSender(Context context) {
        client = HttpClient.create(context);
    }

    public static synchronized ReportSender getInstance(Context context) {
        if (instance == null) {
            instance = new ReportSender(context);
        }
        return instance;
    }

    /** Form-POSTs params; with wait the call returns only when the server has answered. */
    public void post(String url, Map<String, String> params, boolean wait) {
        try {
            if (wait) {
                client.post(url, params).get();
            } else {
                client.post(url, params);
            }
        } catch (Exception e) {
            Logger.error("ReportSender", "post " + url + " failed: " + e.getMessage(), e);
        }
    }

    /** The body of url as text, or null; blocks, so call it off the main thread. */
    public String fetch(String url, String tag) {
        try {
            byte[] body = client.get(url).get();
            Logger.debug("ReportSender", "fetch " + tag + " " + url + " -> " + (body == null ? null : body.length));
            return body == null ? null : new String(body, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            Logger.error("ReportSender", "fetch " + url + " failed: " + e.getMessage(), e);
            return null;
        }
    }
}
