/*
 * HttpRequester calls exactly one of the two methods for each request, on the main thread where
 * Volley delivers its results.
 */
package brameza.commerce.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Answer of HttpRequester: the body as a JSONObject, or the Volley error.
 */
public interface JsonResponseListener {

    void onResponse(JSONObject response);

    void onError(VolleyError error);
}
