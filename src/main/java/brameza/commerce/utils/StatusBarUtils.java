/*
 * Changes the window attributes of one activity only; other screens and the system brightness
 * setting stay as they are.
 */
package brameza.commerce.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window helpers of the app's screens.
 */
public class StatusBarUtils {

    /**
     * Sets the screen's brightness, from 0 to 255, for this window only.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Scales to the window's 0 to 1 range: 255 gives 1.0 and 128 about 0.5.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
