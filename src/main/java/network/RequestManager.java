package network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.URL;

import app.network.HttpClient;

/**
 * The request queue (Volley) of the requests to the app's own server. As with {@link HttpClient},
 * the server is the one the setting {@link HttpClient#SETTING_BASE_URL} names: the scheme and host of
 * a request's URL are replaced by it and the path is kept; without the setting nothing is sent (the
 * request fails).
 */
public class RequestManager {

    private static RequestManager instance;
    private final Context context;
    private final RequestQueue queue;

    private RequestManager(Context context) {
        this.context = context.getApplicationContext();
        queue = Volley.newRequestQueue(this.context, new HurlStack(this::toServer));
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> void add(Request<T> request, String tag) {
        request.setTag(tag);
        queue.add(request);
    }

    /** The body of url, or null; blocks, so call it off the main thread. */
    public byte[] getBytes(String url, String tag) {
        try {
            return HttpClient.create(context).get(url).get();
        } catch (Exception e) {
            logging.Logger.error("RequestManager", "getBytes " + tag + " " + url + " failed: " + e.getMessage(), e);
            return null;
        }
    }

    private String toServer(String url) {
        URL target = HttpClient.create(context).resolve(url);
        return target == null ? null : target.toString();
    }
}
