/*
 * Performs one HTTPS GET. execute appends the URL-encoded params to the base URL and opens the
 * connection with fixed timeouts and the headers collected by addHeader. It then reads the body as
 * UTF-8 text and returns it together with the status code. Headers must be added before execute is
 * called to be sent.
 */
package app.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import n4.Logger;

import r4.ThreadChecks;

/**
 * Минимальный клиент для GET-запросов по HTTPS с заголовками и query-параметрами.
 */
public class HttpRequest {

    private final String url;
    private final Map params;
    private final Map headers;

    public HttpRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Joins entries as key=value with '&' in map iteration order, URL-encoding only the values as
     * UTF-8 (spaces become '+') and writing nothing after '=' for a null value. For example, {q="a
     * b", n=null} gives "q=a+b&n=", and an empty map gives "".
     */
    private String encodeParams(Map params) throws UnsupportedEncodingException {
        StringBuilder paramsBuilder = new StringBuilder();
        Iterator parIt = params.entrySet().iterator();
        if (!parIt.hasNext()) {
            return "";
        }
        Map.Entry firstEntry = (Map.Entry) parIt.next();
        paramsBuilder.append((String) firstEntry.getKey());
        paramsBuilder.append("=");
        paramsBuilder.append(firstEntry.getValue() != null ? URLEncoder.encode((String) firstEntry.getValue(), "UTF-8") : "");
        while (parIt.hasNext()) {
            Map.Entry param = (Map.Entry) parIt.next();
            paramsBuilder.append("&");
            paramsBuilder.append((String) param.getKey());
            paramsBuilder.append("=");
            paramsBuilder.append(param.getValue() != null ? URLEncoder.encode((String) param.getValue(), "UTF-8") : "");
        }
        return paramsBuilder.toString();
    }

    private String appendQuery(String baseUrl, Map params) throws UnsupportedEncodingException {
        String encodedParams = encodeParams(params);
        if (encodedParams.isEmpty()) {
            return baseUrl;
        }
        if (baseUrl.contains("?")) {
            return baseUrl + (baseUrl.endsWith("&") ? encodedParams : "&" + encodedParams);
        } else {
            return baseUrl + "?" + encodedParams;
        }
    }

    private String readStream(InputStream stream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        // Reads in 8K-character chunks; the count returned by read is a number of characters, not
        // bytes.
        char[] chars = new char[8 * 1024];
        StringBuilder builder = new StringBuilder();
        int bytes = 0;
        while ((bytes = reader.read(chars)) != -1) {
            builder.append(chars, 0, bytes);
        }

        return builder.toString();
    }

    public HttpResponse execute() throws IOException {
        // The background-thread check runs before any network work.
        ThreadChecks.checkBackgroundThread();
        int responseCode;
        String response = null;

        InputStream in = null;
        HttpsURLConnection connection = null;
        try {
            String usedUrl = appendQuery(url, params);
            Logger.getLogger().log("GET Request URL: " + usedUrl);

            URL url = new URL(usedUrl);

            // The URL must use https, because the connection is cast to HttpsURLConnection.
            connection = (HttpsURLConnection) url.openConnection();
            // Connecting and reading each time out after 10 seconds, which surfaces as an
            // IOException.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");

            Iterator headerIt = headers.entrySet().iterator();
            while (headerIt.hasNext()) {
                Map.Entry header = (Map.Entry) headerIt.next();
                connection.addRequestProperty((String) header.getKey(), (String) header.getValue());
            }

            connection.connect();
            responseCode = connection.getResponseCode();
            in = connection.getInputStream();
            if (in != null) {
                response = readStream(in);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return new HttpResponse(responseCode, response);
    }

    /**
     * Returns this for chaining; adding a name that is already present replaces its earlier value.
     */
    public HttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
