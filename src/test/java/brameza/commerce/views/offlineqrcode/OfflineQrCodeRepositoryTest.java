/*
 * Tests the offline pay-code flow: the support check, clearing offline data, barcode requests,
 * form signing, rejection of a bad key and the notice dialog's countdown. The tests run against
 * the pay server that ScreenHarness starts before each test, with ALICE signed in. Repository
 * calls answer on other threads, so each test polls with waitFor until a stored preference, a
 * callback slot or a toast shows the answer.
 */
package brameza.commerce.views.offlineqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import brameza.commerce.R;
import brameza.commerce.model.ReminderBean;
import brameza.commerce.utils.OfflineCodeUtils;
import brameza.commerce.utils.PrefsUtil;
import brameza.commerce.utils.crypto.ParamSigner;
import brameza.commerce.views.widget.NoticeDialog;

public class OfflineQrCodeRepositoryTest extends ScreenHarness {

    @Test
    public void checkOfflineQrSupportStoresServerAnswer() {
        OfflineQrCodeRepository.getInstance().checkOfflineQrSupport("20230001");
        // The check answers asynchronously, so the test polls the stored preference instead of
        // reading it straight after the call.
        waitFor(() -> PrefsUtil.getString("is_support_offline_qr_code").equals("true"));
        // The account 99999999 belongs to none of the harness users. The same key must then flip
        // to "false", so every answer overwrites the flag.
        OfflineQrCodeRepository.getInstance().checkOfflineQrSupport("99999999");
        waitFor(() -> PrefsUtil.getString("is_support_offline_qr_code").equals("false"));
    }

    @Test
    public void clearOfflineDataEmptiesCachesAndFiles() {
        openOnline();
        // openOnline returns only after a QR code is shown, so the key file is expected to be on
        // disk by this point.
        File key = new File(Environment.getExternalStorageDirectory(), "Android/data/brameza.commerce/files/APPAIBAAKB.txt");
        assertTrue(key.exists());
        OfflineQrCodeRepository.getInstance().clearOfflineData();
        assertFalse(key.exists());
        // Concatenating the three preferences means the assertion passes only if every one of them
        // is empty.
        assertEquals("", PrefsUtil.getString("offline_deskey_sha1_params") + PrefsUtil.getString("offline_qr_code_params")
                + PrefsUtil.getString("offline_pay_list"));
    }

    @Test
    public void barcodeAnswersCodeOrServerMessage() {
        // The array slots let the callbacks hand back their results. Both requests are in flight
        // together, and waitFor holds until both slots are filled.
        Object[][] answers = new Object[2][];
        OfflineQrCodeRepository.getInstance().requestOfflineBarcode("20230001", "C1001", "00", null,
                (request, code, data) -> answers[0] = new Object[] {code, data});
        OfflineQrCodeRepository.getInstance().requestOfflineBarcode("99999999", "C1001", "00", null,
                (request, code, data) -> answers[1] = new Object[] {code, data});
        waitFor(() -> answers[0] != null && answers[1] != null);
        assertEquals(0, answers[0][0]);
        // On success the data is the barcode itself, which the server builds from 20 random
        // digits.
        assertTrue(answers[0][1].toString().matches("\\d{20}"));
        assertEquals(1, answers[1][0]);
        // On failure the code is 1 and the data is the server's error message, passed on
        // unchanged.
        assertEquals("账户不存在", answers[1][1]);
    }

    @Test
    public void signatureNeedsSignedInUserAndMatchingFields() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("method", "brameza.pay.getocbasepara");
        form.put("sign", ParamSigner.sign(form));
        // The form carries only method and sign, and the signature matches. The answer is the
        // signed-in user's token, ALICE[1].
        assertEquals(ALICE[1], OfflineCodeUtils.verifySign(form));
        // A field added after signing makes the signature stale.
        form.put("v", "1.0");
        assertEquals("sign_error", OfflineCodeUtils.verifySign(form));
        PrefsUtil.putString("user_token", "");
        // The form still has the stale signature, yet the answer is null rather than "sign_error".
        // An empty token is therefore checked before the signature.
        assertEquals(null, OfflineCodeUtils.verifySign(form));
    }

    @Test
    public void keyWithWrongSha1IsNotKept() {
        // A 48-hex-digit key paired with the SHA-1 "0000" cannot match, so the key is refused with
        // retcode 1.
        String result = OfflineCodeUtils.verifyDesKey("0123456789abcdef0123456789abcdef0123456789abcdef", "0000");
        assertTrue(result.contains("\"retcode\":1"));
        // With no key kept, generating a code fails with code "1".
        assertTrue(OfflineCodeUtils.generateOfflineCode("{}").contains("\"code\":\"1\""));

        signIn(CAROL);
        OfflineQrCodeActivity activity = open();
        waitFor(() -> "密钥校验失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The refused key must leave no SHA-1 behind.
        assertEquals("", PrefsUtil.getString("offline_deskey_sha1_params"));
        // Clearing the toast means the next wait passes only on a new toast raised by the refresh.
        ShadowToast.reset();
        ((SmartRefreshLayout) activity.findViewById(R.id.offline_refresh)).autoRefresh();
        waitFor(() -> "密钥校验失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noticeDialogConfirmsOnlyAfterCountdown() {
        NoticeDialog dialog = new NoticeDialog(open(), new ReminderBean("提示", "剩余3次"));
        dialog.show();
        // One view acts as both the close button and the countdown label.
        TextView close = dialog.findViewById(R.id.close);
        // A click before the countdown ends is ignored.
        close.performClick();
        assertTrue(dialog.isShowing());
        // Five seconds of main-looper time runs the whole countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("已确认", close.getText().toString());
        close.performClick();
        assertFalse(dialog.isShowing());
    }
}
