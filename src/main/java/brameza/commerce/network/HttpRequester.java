/*
 * Sends a request through one Volley queue that is created on first use and parses the text answer
 * as a JSON object. The listener gets either that object or a Volley error. Params are sent as the
 * form parameters, and the request is never retried and times out after the given number of
 * milliseconds. The shorter overload uses Volley's default timeout.
 */
package brameza.commerce.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.application.XuePayApplication;

/**
 * Sends form requests on one app-wide Volley queue and hands the JSON body to the listener.
 */
public class HttpRequester {

    /**
     * Created lazily inside the synchronized method, so two first calls that run at the same time
     * still share one queue.
     */
    private static RequestQueue queue;

    public static void request(int method, String url, Map<String, String> params, JsonResponseListener listener) {
        request(method, DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, url, params, listener);
    }

    public static synchronized void request(int method, int timeoutMs, String url, Map<String, String> params,
                                            JsonResponseListener listener) {
        if (queue == null) {
            queue = Volley.newRequestQueue(XuePayApplication.getAppContext());
        }
        // A body that is not a JSON object reaches onError as a ParseError, so a listener handles
        // bad JSON and network failures in one place.
        StringRequest request = new StringRequest(method, url, body -> {
            try {
                listener.onResponse(new JSONObject(body));
            } catch (JSONException e) {
                listener.onError(new ParseError(e));
            }
        }, listener::onError) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // With zero retries and a backoff multiplier of 1, timeoutMs is the whole wait, and a
        // request that times out is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
        queue.add(request);
    }
}
