/*
 * Base for Robolectric tests of the offline QR screen. Before each test it starts the pay server
 * on the port of ApiUrls' base URL, with its WebSocket on the next port, and signs in ALICE.
 * Helpers open the activity, pump the main looper until a condition holds, and switch the shadow
 * ConnectivityManager between offline and Wi-Fi. They also read views, decode the shown QR bitmap
 * with ZXing and post terminal scans to the server. Native graphics mode gives bitmaps real
 * pixels, which the QR decoding needs.
 */
package brameza.commerce.views.offlineqrcode;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import brameza.commerce.R;
import brameza.commerce.api.ApiUrls;
import brameza.commerce.utils.PrefsUtil;
import payserver.PayServer;

/** Runs the screen under Robolectric against the stand-in pay server, with users of its data file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenHarness {
    /**
     * Each user array holds the account, the token and the card id, in that order.
     */
    public static final String[] ALICE = {"20230001", "tok-20230001-a7", "C1001"};
    public static final String[] BOB = {"20230002", "tok-20230002-b3", "C2001"};
    /** The server's SHA-1 for this user's key is wrong. */
    public static final String[] CAROL = {"20230003", "tok-20230003-c5", "C3001"};

    @Before
    public void startServer() throws Exception {
        try {
            // The data file path is relative to the working directory, so tests must run from the
            // folder that holds stubs.
            PayServer.start(Uri.parse(ApiUrls.getBaseUrl()).getPort(), "stubs/payserver/users.json");
        } catch (BindException alreadyRunning) {
            // started by an earlier test class or by the start command
        }
        // Every test starts signed in as ALICE. Tests that need another user call signIn again.
        signIn(ALICE);
    }

    /** Keeps the user and the random data as the login screen does. */
    public static void signIn(String[] user) {
        PrefsUtil.putString("user_account", user[0]);
        PrefsUtil.putString("user_token", user[1]);
        // The random number is always "4711", and the key is "D" followed by the card id. For
        // ALICE that gives deskey "DC1001" and cardid "C1001".
        PrefsUtil.putString("random_data", "{\"message\":{\"messdata\":{\"random_num\":\"4711\"},"
                + "\"keyData\":{\"deskey\":\"D" + user[2] + "\"},\"data\":{\"cardid\":\"" + user[2] + "\"}}}");
    }

    public static OfflineQrCodeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineQrCodeActivity.class).putExtra("key", "HOME");
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(OfflineQrCodeActivity.class, intent).setup().get();
    }

    public static OfflineQrCodeActivity openOnline() {
        OfflineQrCodeActivity activity = open();
        // The wait ends when the screen has shut itself or shows a QR code that decodes.
        waitFor(() -> activity.isFinishing() || !qrText(activity).isEmpty());
        return activity;
    }

    /**
     * Tries up to 400 times with a 25 ms sleep between tries, about ten seconds in all. Each try
     * first runs the main-looper tasks that background threads have posted.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt stops the polling and falls through to the failure.
                break;
            }
        }
        fail("timed out");
    }

    static void goOffline() {
        // A null active network reads as no connection.
        setNetwork(null);
    }

    static void goOnline() {
        // Reports a connected Wi-Fi network.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private static void setNetwork(NetworkInfo info) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    static void click(OfflineQrCodeActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted, so assertions straight after see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(OfflineQrCodeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String onlineCode(OfflineQrCodeActivity activity) {
        // The spaces are removed so the shown barcode can be compared with a raw code.
        return text(activity, R.id.online_tv_barcode).replace(" ", "");
    }

    /** Reads the QR image back as a scanner would; empty while none is shown. */
    public static String qrText(OfflineQrCodeActivity activity) {
        ImageView view = activity.findViewById(R.id.offline_img_QRCode);
        // This also covers the cases of no drawable or a drawable that is not a bitmap.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return "";
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // A decoding failure, such as a blank or partly drawn image, also gives "". That lets
            // waitFor keep polling.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return "";
        }
    }

    /** A terminal reports a scan to the pay server; answers the HTTP status. */
    static int scan(String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ApiUrls.getBaseUrl() + "scan").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // The server answers 200 when it relays the scan, 404 when the code was never issued
            // or has no open socket, and 400 when neither an amount nor door=1 is sent.
            return connection.getResponseCode();
        } catch (Exception e) {
            // -1 means the request itself failed, for example when the server is not running.
            return -1;
        }
    }
}
