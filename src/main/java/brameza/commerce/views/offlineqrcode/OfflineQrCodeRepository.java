/*
 * Sends the signed POST requests behind the offline QR code feature and keeps a few results in
 * preferences. It is a lazily created singleton that holds a Gson parser and the application
 * context. Each request method builds the same parameter map: a method name, a formatted
 * timestamp, fixed version and register fields, the method's parameters as an encoded one-element
 * JSON array, and a signature over the map. Two of them also verify that signature locally and add
 * an MD5 of the returned token, showing a toast and sending nothing if verification fails. Results
 * go to an OfflineCallback as two int codes and a data object.
 */
package brameza.commerce.views.offlineqrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import brameza.commerce.api.ApiUrls;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.callback.OfflineCallback;
import brameza.commerce.model.UserMe;
import brameza.commerce.network.HttpRequester;
import brameza.commerce.network.JsonResponseListener;
import brameza.commerce.utils.OfflineCodeUtils;
import brameza.commerce.utils.PrefsUtil;
import brameza.commerce.utils.crypto.JsonArrayEncoder;
import brameza.commerce.utils.crypto.ParamSigner;
import brameza.commerce.views.offlineqrcode.response.OfflineBarcodeResponse;
import brameza.commerce.views.offlineqrcode.response.RandomResponse;

public class OfflineQrCodeRepository {

    /**
     * Static and shared by all calls; loadStoredDeskey overwrites it each time it runs, and it
     * stays empty until a stored random value exists.
     */
    private static String deskey = "";
    private Gson gson;
    private Context context;

    /**
     * The holder class is only initialised on the first call here, so the instance is created
     * lazily and the JVM's class initialisation makes creation happen once.
     */
    public static OfflineQrCodeRepository getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final OfflineQrCodeRepository instance = new OfflineQrCodeRepository();
    }

    private OfflineQrCodeRepository() {
        gson = new Gson();
        // Uses the application context, so the singleton does not keep an activity alive; every
        // toast in this class is shown with it.
        context = XuePayApplication.getAppContext();
    }

    // Stores whether the server accepts the saved key for offline QR codes.
    public void checkOfflineQrSupport (String account){
        // With no stored key no request is made, and the support flag keeps whatever value it
        // already had.
        deskey = loadStoredDeskey();
        if (!deskey.isEmpty()){
            requestDeskey(deskey, account, (requestId, errorCode, data) -> {
                // errorCode is 0 when a response arrives and 1 on a network error, as set by
                // requestDeskey's listener.
                if (errorCode == 0) {
                    try {
                        // On success the data is the response JSON as a string. A JSONException
                        // leaves the flag unchanged.
                        JSONObject jsonObject = new JSONObject(data.toString());
                        // optString returns an empty string when retcode is missing, so a reply
                        // without it is stored as unsupported.
                        if ("0".equals(jsonObject.optString("retcode"))) {
                            PrefsUtil.putString("is_support_offline_qr_code", "true");
                        } else {
                            PrefsUtil.putString("is_support_offline_qr_code", "false");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    PrefsUtil.putString("is_support_offline_qr_code", "false");
                    Logger.log("is_support_offline_qr_done_false------>%s", System.currentTimeMillis());
                }
            });
        }
    }

    private String loadStoredDeskey() {
        String random = OfflineCodeUtils.getStoredRandom();
        // Both a missing and an empty stored value give an empty key, which makes
        // checkOfflineQrSupport skip its request.
        if (random == null || random.isEmpty()) {
            deskey = "";
        } else {
            deskey = gson.fromJson(random, RandomResponse.class).getMessage().getKeyData().getDeskey();
        }
        return deskey;
    }

    @SuppressLint("SimpleDateFormat")
    public void requestDeskey(String newDeskey, String account, OfflineCallback callback) {
        // The capacity is only an initial size; the map ends up with seven entries once md5string
        // is added and grows as needed.
        HashMap<String, String> hashMap = new HashMap<>(6);
        String method = "brameza.pay.getockeypara";

        JSONObject o = new JSONObject();
        JSONObject multiple = new JSONObject();
        try {
            o.put("THREEDESKEY", newDeskey);
            o.put("account", account);
            o.put("sourcetype", UserMe.load().getToken());
            // The parameters are nested under the method name, then wrapped in a one-element array
            // before encoding.
            multiple.put(method, o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(multiple);

        try {
            hashMap.put("method", method);
            // The timestamp is URL-encoded, so its space becomes a plus sign and each colon
            // becomes %3A.
            hashMap.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())), "utf-8"));
            hashMap.put("v", "1.0");
            hashMap.put("registerid", "mobileby");
            hashMap.put("request", URLEncoder.encode(JsonArrayEncoder.encode(array), "UTF-8"));
            // ParamSigner is passed the map with the five entries added so far; md5string is added
            // later and is not in the map at signing time.
            hashMap.put("sign", URLEncoder.encode(ParamSigner.sign(hashMap), "UTF-8"));

            // Signature check: null means not logged in, "sign_error" means an unofficial build.
            String token = OfflineCodeUtils.verifySign(hashMap);
            if (token == null) {
                Toast.makeText(context, "验证签名失败！请登陆后重试！", Toast.LENGTH_SHORT).show();
                return;
            } else if (token.equals("sign_error")) {
                Toast.makeText(context, "验证签名失败！请使用官方程序！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The MD5 of the token is sent in lowercase hex.
            hashMap.put("md5string", OfflineCodeUtils.md5(token).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call passes a 10000 ms timeout; the other requests use the overload without one.
        HttpRequester.request(Request.Method.POST, 10000, ApiUrls.getPayApiUrl(), hashMap, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response never reaches the callback, so the caller gets no result at all
                // in that case.
                if (response != null) {
                    callback.onResult(0, 0, response.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the callback gets the VolleyError object rather than a string, and
                // the toast shows its message and network time in milliseconds.
                callback.onResult(1, 1, error);
                Toast.makeText(context, error.getMessage() + "\n" + error.getNetworkTimeMs(),
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Unlike the key and base-parameter requests, this one has no local signature check or
     * md5string and goes to the mobile API URL.
     */
    public void requestOfflineBarcodeList(String account, OfflineCallback callback) {

        HashMap<String, String> hashMap = new HashMap<>();
        String method = "brameza.mobile.getpaylistofflienbarcode";

        JSONObject o = new JSONObject();
        JSONObject multiple = new JSONObject();
        try {
            o.put("account", account);
            multiple.put(method, o);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array = new JSONArray();
        array.put(multiple);
        try {
            hashMap.put("method", method);
            hashMap.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())), "utf-8"));
            hashMap.put("v", "1.0");
            hashMap.put("registerid", "mobileby");
            hashMap.put("request", URLEncoder.encode(JsonArrayEncoder.encode(array), "UTF-8"));
            hashMap.put("sign", URLEncoder.encode(ParamSigner.sign(hashMap), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequester.request(Request.Method.POST, ApiUrls.getMobileApiUrl(), hashMap, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    callback.onResult(0, 0, response.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(1, 1, error);
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    public void requestOcBaseParams(String account, OfflineCallback callback) {

        HashMap<String, String> hashMap = new HashMap<>(6);
        String method = "brameza.pay.getocbasepara";

        JSONObject o = new JSONObject();
        JSONObject multiple = new JSONObject();
        try {
            // The account is sent under both the upper-case and the lower-case key.
            o.put("ACCOUNT", account);
            o.put("account", account);
            o.put("sourcetype", UserMe.load().getToken());
            multiple.put(method, o);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(multiple);

        try {
            hashMap.put("method", method);
            hashMap.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())), "utf-8"));
            hashMap.put("v", "1.0");
            hashMap.put("registerid", "mobileby");
            hashMap.put("request", URLEncoder.encode(JsonArrayEncoder.encode(array), "UTF-8"));
            hashMap.put("sign", URLEncoder.encode(ParamSigner.sign(hashMap), "UTF-8"));

            String token = OfflineCodeUtils.verifySign(hashMap);
            if (token == null) {
                Toast.makeText(context, "验证签名失败！请登陆后重试！", Toast.LENGTH_SHORT).show();
                return;
            } else if (token.equals("sign_error")) {
                Toast.makeText(context, "验证签名失败！请使用官方程序！", Toast.LENGTH_SHORT).show();
                return;
            }
            hashMap.put("md5string", OfflineCodeUtils.md5(token).toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequester.request(Request.Method.POST, ApiUrls.getPayApiUrl(), hashMap, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    callback.onResult(0, 0, response.toString());
                    Logger.log("脱机码参数---online--->%s", response.toString());
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(1, 1, error);
            }
        });
    }

    /**
     * acctype, flag and cardid go into the request unchanged, so null or empty values are sent as
     * the caller gave them.
     */
    public void requestOfflineBarcode(String account, String acctype, String flag, String cardid, OfflineCallback callback) {

        HashMap<String, String> hashMap = new HashMap<>();
        String method = "brameza.pay.getofflienbarcode";

        JSONObject o = new JSONObject();
        JSONObject multiple = new JSONObject();
        try {
            o.put("account", account);
            o.put("acctype", acctype);
            o.put("flag", flag);
            o.put("cardid", cardid);
            multiple.put(method, o);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array = new JSONArray();
        array.put(multiple);
        try {
            hashMap.put("method", method);
            hashMap.put("timestamp", URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())), "utf-8"));
            hashMap.put("v", "1.0");
            hashMap.put("registerid", "mobileby");
            hashMap.put("request", URLEncoder.encode(JsonArrayEncoder.encode(array), "UTF-8"));
            hashMap.put("sign", URLEncoder.encode(ParamSigner.sign(hashMap), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpRequester.request(Request.Method.POST, ApiUrls.getPayApiUrl(), hashMap, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // Result codes: 0 = barcode, 1 = server message, 2 = parse error.
                    try {
                        // A response with a missing retcode or data throws inside this try and is
                        // reported as code 2.
                        OfflineBarcodeResponse barcodeResponse = gson.fromJson(response.toString(), OfflineBarcodeResponse.class);
                        if (barcodeResponse.getRetcode().equals("0")) {
                            String barcode = barcodeResponse.getData().getBarcode();
                            callback.onResult(0, 0, barcode);
                        } else {
                            callback.onResult(0, 1, barcodeResponse.getMessage());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        callback.onResult(0, 2, "error");
                    }


                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onResult(1, 1, error);
            }
        });
    }

    /**
     * Resets the used-code counter to 0, empties the three stored offline strings and deletes the
     * app's files under external storage.
     */
    public void clearOfflineData (){
        PrefsUtil.putInt("offline_qr_code_used_num", 0);
        PrefsUtil.putString("offline_pay_list", "");
        PrefsUtil.putString("offline_qr_code_params", "");
        PrefsUtil.putString("offline_deskey_sha1_params", "");
        FileUtils.deleteFiles(Environment.getExternalStorageDirectory()
                + "/Android/data/brameza.commerce/files/");
    }
}
