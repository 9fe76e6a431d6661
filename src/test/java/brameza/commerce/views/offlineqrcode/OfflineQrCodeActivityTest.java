/*
 * Drives OfflineQrCodeActivity through ScreenHarness's helpers for network state, sign-in and
 * scans. It covers opening online and offline, scans reported back, refresh, account switching,
 * the large code screens, the screenshot warning and error exits. The tests share state through
 * PrefsUtil, where the offline-code parameters are cached under offline_qr_code_params and offline
 * codes are counted under offline_qr_code_used_num. Each checked QR text is the online code, then
 * "SO", then a Base64 offline code that offlinePart decrypts; offline, the online part is twenty
 * zeros.
 */
package brameza.commerce.views.offlineqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Locale;
import java.util.concurrent.Future;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brameza.commerce.R;
import brameza.commerce.utils.OfflineCodeUtils;
import brameza.commerce.utils.PrefsUtil;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.QrCodeActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.offlineqrcode.dialog.RadioSelectionDialog;
import brameza.commerce.views.widget.NoticeDialog;

public class OfflineQrCodeActivityTest extends ScreenHarness {

    /**
     * Decrypts everything after the first "SO"; online codes here are digits, so the first "SO" is
     * the separator. A cipher text that cannot be decrypted gives null.
     */
    private static String offlinePart(String qr) {
        return OfflineCodeUtils.decodeOfflineCode(qr.substring(qr.indexOf("SO") + 2));
    }

    @Test
    public void opensOnlineWithAccountBarcodeAndCombinedQrThenReusesCache() {
        OfflineQrCodeActivity activity = openOnline();
        // The screen shows the first account's name, and the barcode text is 20 digits in five
        // groups of four, as CardNumberFormatter writes them.
        assertEquals("校园卡", text(activity, R.id.offline_tv_account_name));
        assertTrue(text(activity, R.id.online_tv_barcode).matches("\\d{4}( \\d{4}){4}"));
        String qr = qrText(activity);
        // The QR begins with the same online code the barcode shows, followed by "SO".
        assertTrue(qr.startsWith(onlineCode(activity) + "SO"));
        assertTrue(offlinePart(qr).contains("\"account\":\"20230001\""));

        // Marks the cached parameters by prefixing the SNO value with "cached-". A new QR that
        // carries the mark was built from the cache; had the parameters been fetched again, the
        // mark would be gone.
        PrefsUtil.putString("offline_qr_code_params",
                PrefsUtil.getString("offline_qr_code_params").replace("\"SNO\":\"", "\"SNO\":\"cached-"));
        assertTrue(offlinePart(qrText(openOnline())).contains("cached-"));
    }

    @Test
    public void scanReportedToServerOpensPayOrDoorResultAndCloses() {
        OfflineQrCodeActivity activity = openOnline();
        // Repeats the scan until the server answers 200. The content is the whole QR plus an
        // amount, and the screen then closes and opens the pay result.
        waitFor(() -> scan("content=" + qrText(activity) + "&amount=12.50") == 200);
        waitFor(activity::isFinishing);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanPayResultActivity.class.getName(), result.getComponent().getClassName());
        // The pay result text carries the amount from the scan.
        assertTrue(result.getStringExtra("PayResult").contains("12.50"));

        OfflineQrCodeActivity door = openOnline();
        // Scanning the bare online code with door=1 leads to the door screen instead.
        waitFor(() -> scan("content=" + onlineCode(door) + "&door=1") == 200);
        waitFor(door::isFinishing);
        result = shadowOf(door).getNextStartedActivity();
        assertEquals(OpenDoorSucActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getStringExtra("timestamp").startsWith("brameza_0"));
        // A code the server never issued is refused with 404.
        assertEquals(404, scan("content=12345678901234567890&door=1"));
    }

    @Test
    public void opensOfflineWithCountedOfflineCode() {
        // An online open first fills the parameter cache, which the offline open needs.
        openOnline();
        goOffline();
        OfflineQrCodeActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offline_notice).getVisibility());
        // Opening offline uses one code: the counter goes from 0 to 1, and that count appears as
        // the code's order_num.
        assertEquals(1, PrefsUtil.getInt("offline_qr_code_used_num"));
        String qr = qrText(activity);
        // Offline there is no online code, so twenty zeros come before "SO".
        assertTrue(qr.startsWith("00000000000000000000SO"));
        assertTrue(offlinePart(qr).contains("\"order_num\":\"1\""));
    }

    @Test
    public void offlineNoticeAtThreeLeftAndFailureAtLimitPausesAutoRefreshUntilOnline() throws Exception {
        openOnline();
        goOffline();
        // With 12 codes used, opening uses the 13th and shows the three-left warning as a fragment
        // tagged NoticeDialog.
        PrefsUtil.putInt("offline_qr_code_used_num", 12);
        OfflineQrCodeActivity activity = open();
        assertTrue(((NoticeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NoticeDialog")).getDialog() instanceof NoticeDialog);
        assertEquals(13, PrefsUtil.getInt("offline_qr_code_used_num"));

        // With 15 used, opening shows the failure panel and an empty QR text instead of a code.
        PrefsUtil.putInt("offline_qr_code_used_num", 15);
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_qr_fail_notice).getVisibility());
        assertEquals("", qrText(activity));
        // A no-op task submitted now has not run after 200 ms, which shows the scheduler is
        // paused.
        Future<?> tick = activity.scheduler.submit(() -> { });
        Thread.sleep(200);
        assertFalse(tick.isDone());

        goOnline();
        // Back online, the retry button resumes the scheduler, and the waiting task completes.
        click(activity, R.id.btn_offline_qr_fail_retry);
        waitFor(tick::isDone);
    }

    @Test
    public void offlineWithoutCacheOrForDisabledAccountShowsFailure() {
        // Without an earlier online open there are no cached parameters, so opening offline fails.
        goOffline();
        OfflineQrCodeActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_qr_fail_notice).getVisibility());

        signIn(BOB);
        goOnline();
        activity = openOnline();
        // For BOB the QR is just the online code, with no "SO" part.
        assertEquals(onlineCode(activity), qrText(activity));
        goOffline();
        activity = open();
        // Offline, BOB's account gets the notice that it does not support offline codes, and the
        // counter stays at 0.
        assertEquals("您的账户不支持脱机码，请联网后重试！", text(activity, R.id.offline_notice));
        assertEquals(0, PrefsUtil.getInt("offline_qr_code_used_num"));
    }

    @Test
    public void refreshMakesNewCodeOnlineAndOffline() throws Exception {
        OfflineQrCodeActivity activity = openOnline();
        String first = qrText(activity);
        ((SmartRefreshLayout) activity.findViewById(R.id.offline_refresh)).autoRefresh();
        waitFor(() -> !qrText(activity).equals(first) && !qrText(activity).isEmpty());
        assertTrue(qrText(activity).startsWith(onlineCode(activity) + "SO"));
        // The first QR does not begin with the current online code, so the refresh issued a new
        // one.
        assertFalse(first.startsWith(onlineCode(activity)));
        String second = onlineCode(activity);

        goOffline();
        ((SmartRefreshLayout) activity.findViewById(R.id.offline_refresh)).autoRefresh();
        assertEquals(1, PrefsUtil.getInt("offline_qr_code_used_num"));
        assertTrue(qrText(activity).startsWith("00000000000000000000SO"));
        // After recreation and a short pause, neither the replaced online code nor the last one is
        // accepted.
        activity.recreate();
        waitFor(activity::isDestroyed);
        Thread.sleep(500);
        assertEquals(404, scan("content=" + first + "&door=1"));
        assertEquals(404, scan("content=" + second + "&door=1"));
    }

    /**
     * Builds a fresh row view from the adapter, so the check reads the current AccountItem state
     * rather than an old row.
     */
    private static boolean checked(ListView list, int row) {
        return ((RadioButton) list.getAdapter().getView(row, null, list).findViewById(R.id.item_radio)).isChecked();
    }

    @Test
    public void switchAccountListsAccountsAndShowsPickedOne() {
        // A first screen opens with coupon extras (key, QuanID, content); the checks below use the
        // normal online open that follows.
        Robolectric.buildActivity(OfflineQrCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), OfflineQrCodeActivity.class)
                .putExtra("key", "COUPON").putExtra("QuanID", "Q1").putExtra("content", "满10减2")).setup();
        OfflineQrCodeActivity activity = openOnline();
        String first = onlineCode(activity);
        click(activity, R.id.offline_ll_qr_account);
        RadioSelectionDialog dialog = (RadioSelectionDialog) ShadowDialog.getLatestDialog();
        // Under the default US locale the dialog title is in English.
        assertEquals("Select Account", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ListView list = dialog.findViewById(R.id.pop_listView);
        assertEquals(2, list.getCount());
        // Two accounts are listed, and the current one, row 0, is marked.
        assertTrue(checked(list, 0));
        // Picking row 1 moves the mark and switches the screen to that account, which gets its own
        // online code and a QR whose offline part carries account 20230001-2.
        list.performItemClick(null, 1, 1);
        assertFalse(checked(list, 0));
        assertTrue(checked(list, 1));
        waitFor(() -> text(activity, R.id.offline_tv_account_name).equals("电子钱包") && !onlineCode(activity).equals(first)
                && qrText(activity).startsWith(onlineCode(activity)));
        assertTrue(offlinePart(qrText(activity)).contains("\"account\":\"20230001-2\""));

        // The title language is chosen when the dialog is built, so setting the locale around the
        // click is enough; resetting it at once keeps the US locale for the later checks.
        Locale.setDefault(Locale.CHINA);
        click(activity, R.id.offline_ll_qr_account);
        Locale.setDefault(Locale.US);
        dialog = (RadioSelectionDialog) ShadowDialog.getLatestDialog();
        assertEquals("选择支付账户", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.dismiss();

        goOffline();
        click(activity, R.id.offline_ll_qr_account);
        // Offline, switching accounts is refused with a toast.
        assertEquals("请联网后切换支付账户！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barcodeTapOpensBigBarcode() {
        OfflineQrCodeActivity activity = openOnline();
        click(activity, R.id.online_tv_barcode);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Tapping the barcode number starts the big barcode screen with type 2 and the raw online
        // code.
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals(onlineCode(activity), intent.getStringExtra("code_num"));
        BarCodeActivity big = Robolectric.buildActivity(BarCodeActivity.class, intent).setup().get();
        // The big screen's number matches the grouped number on the pay-code screen.
        assertEquals(text(activity, R.id.online_tv_barcode), ((TextView) big.findViewById(R.id.big_code_num)).getText().toString());
        // Tapping the barcode image opens the same screen.
        click(activity, R.id.online_img_barcode);
        assertEquals(BarCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qrTapOpensBigQr() {
        OfflineQrCodeActivity activity = openOnline();
        click(activity, R.id.offline_img_QRCode);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), intent.getComponent().getClassName());
        // Tapping the QR starts QrCodeActivity with type 1 and the full QR text, which draws to a
        // non-null image.
        assertEquals(1, intent.getIntExtra("type", 0));
        assertEquals(qrText(activity), intent.getStringExtra("code_num"));
        QrCodeActivity big = Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();
        assertNotNull(((ImageView) big.findViewById(R.id.big_code_img)).getDrawable());

        goOffline();
        activity = open();
        // A code opened offline is still passed on as shown after the network returns.
        goOnline();
        click(activity, R.id.offline_img_QRCode);
        assertEquals(qrText(activity), shadowOf(activity).getNextStartedActivity().getStringExtra("code_num"));
        // With the offline data cleared and BOB signed in, the tap passes BOB's QR as shown.
        OfflineQrCodeRepository.getInstance().clearOfflineData();
        signIn(BOB);
        activity = openOnline();
        click(activity, R.id.offline_img_QRCode);
        assertEquals(qrText(activity), shadowOf(activity).getNextStartedActivity().getStringExtra("code_num"));
    }

    @Test
    public void retryRefreshesOnlineAndAsksForNetworkOffline() {
        OfflineQrCodeActivity activity = openOnline();
        String first = onlineCode(activity);
        // Online, retry fetches a new online code and rebuilds the QR around it.
        click(activity, R.id.btn_offline_qr_fail_retry);
        waitFor(() -> !onlineCode(activity).equals(first) && qrText(activity).startsWith(onlineCode(activity)));
        goOffline();
        click(activity, R.id.btn_offline_qr_fail_retry);
        // Offline, retry only asks for a network connection.
        assertEquals("请连接网络后重试！", ShadowToast.getTextOfLatestToast());
    }

    /** The media store, as far as the screenshot watch reads it. */
    public static class Screenshots extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row in the column order requested, DATA then DATE_ADDED,
         * holding a screenshot path added in the current second, so SecurityNoticeMonitor sees a
         * new screenshot.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {"/sdcard/Pictures/Screenshots/Screenshot_1.png", System.currentTimeMillis() / 1000});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void screenshotShowsSecurityNoticeUntilConfirmed() {
        // Registers the provider under the media authority, so the screen's content resolver
        // reaches it.
        Robolectric.setupContentProvider(Screenshots.class, MediaStore.AUTHORITY);
        OfflineQrCodeActivity activity = openOnline();
        // A change notice on the image table makes the monitor query the provider.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        waitFor(() -> activity.findViewById(R.id.ll_offline_qr_security_notice).getVisibility() == View.VISIBLE);
        // While the warning shows, the code card is hidden; the confirm button swaps them back.
        assertEquals(View.GONE, activity.findViewById(R.id.qr_cardView).getVisibility());
        click(activity, R.id.qr_security_button);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_offline_qr_security_notice).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.qr_cardView).getVisibility());
    }

    @Test
    public void opensAtFullBrightnessAndTitleBackCloses() {
        OfflineQrCodeActivity activity = open();
        // The screen sets full brightness, 255 of 255, which the window stores as 1.0.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        click(activity, R.id.offline_title_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountListErrorClosesScreen() {
        // For an account the server does not know, the server's message appears as a toast and the
        // screen closes.
        signIn(new String[] {"99999999", "tok-x", "C9"});
        OfflineQrCodeActivity activity = openOnline();
        assertTrue(activity.isFinishing());
        assertEquals("账户不存在", ShadowToast.getTextOfLatestToast());
    }
}
