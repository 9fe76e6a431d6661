/*
 * main runs the run() test through JUnitCore, so it works outside a test runner. It prints each
 * failure's stack trace and exits with 1 on failure and 0 otherwise. run() opens the pay-code
 * screen online through ScreenHarness and prints the account, the barcode number, whether a QR
 * text is shown and the offline notice. It then draws the whole window into a PNG.
 */
package brameza.commerce;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import brameza.commerce.views.offlineqrcode.OfflineQrCodeActivity;
import brameza.commerce.views.offlineqrcode.ScreenHarness;

/**
 * Starts the app as a user would: the stand-in pay server, a signed-in user, then the pay-code
 * screen; prints what it shows and saves target/screen.png.
 */
public class StartLauncher extends ScreenHarness {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartLauncher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        OfflineQrCodeActivity activity = openOnline();
        System.out.println("Account: " + text(activity, R.id.offline_tv_account_name));
        System.out.println("Barcode number: " + text(activity, R.id.online_tv_barcode));
        // Only the length of the QR text is printed, not the code itself.
        System.out.println("QR shown: " + (qrText(activity).isEmpty() ? "no" : "yes, " + qrText(activity).length() + " characters"));
        // isShown is true only when the view and all its parents are visible, so a notice inside a
        // hidden panel prints "none".
        System.out.println("Offline notice: " + (activity.findViewById(R.id.offline_notice).isShown() ? text(activity, R.id.offline_notice) : "none"));
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the target folder must exist before the
        // run.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
