/*
 * Issues a Volley GET and maps the body to T with Gson, then hands the object to the listener when
 * Volley delivers it. Headers given at construction replace Volley's defaults. The charset comes
 * from the response headers, with UTF-8 as the fallback. The cache entry is derived from the
 * response headers, so Volley's usual caching rules apply.
 */
package network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.Charset;
import java.util.Map;

/** A Volley GET whose JSON body is read into an object of the given class (Gson). */
public class JsonRequest<T> extends Request<T> {

    private final Class<T> type;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public JsonRequest(String url, Class<T> type, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.type = type;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // An unknown charset name makes Charset.forName throw IllegalArgumentException, which
            // the catch turns into a ParseError.
            String json = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
            // An empty body makes Gson return null, which is passed on as a successful null
            // result.
            return Response.success(new Gson().fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException | IllegalArgumentException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this only after a successful parse; errors go to the errorListener given to
        // the base class.
        listener.onResponse(response);
    }
}
