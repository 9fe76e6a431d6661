/*
 * Registers as an observer of the external image table and, on each change, checks the newest
 * image by date added. It reports to the listener when that image was added at or after start()
 * and its path contains "screenshot" in any case. The caller sets the listener, calls start(), and
 * must call stop() to unregister. Without stop() the observer, and with it the activity, stays
 * registered.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store while started and reports a screenshot taken meanwhile, as it can show
 * the pay code to others.
 */
public class SecurityNoticeMonitor extends ContentObserver {

    public interface SecurityNoticeListener {
        void onSecurityNotice(String securityNotices);
    }

    private final Activity activity;
    private SecurityNoticeListener listener;
    private long startSeconds;

    private SecurityNoticeMonitor(Activity activity) {
        // A handler on the main looper makes onChange run on the main thread, so the listener can
        // change views directly.
        super(new Handler(Looper.getMainLooper()));
        this.activity = activity;
    }

    public static SecurityNoticeMonitor from(Activity activity) {
        return new SecurityNoticeMonitor(activity);
    }

    public void setListener(SecurityNoticeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Kept in seconds because DATE_ADDED is stored in seconds; an image added in the same
        // second as start() still counts.
        startSeconds = System.currentTimeMillis() / 1000;
        // true also watches child URIs, so a change reported for a single image row still calls
        // onChange.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    public void stop() {
        activity.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        // Sorting by DATE_ADDED in descending order puts the newest image first. Only that row is
        // checked, with column 0 as DATA and column 1 as DATE_ADDED, in the order listed above.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor, an empty table, an older image or a path without "screenshot" all end
            // without a notice.
            if (cursor != null && cursor.moveToFirst() && cursor.getLong(1) >= startSeconds
                    && cursor.getString(0).toLowerCase().contains("screenshot") && listener != null) {
                listener.onSecurityNotice("检测到截屏，付款码可能泄露，请注意安全！");
            }
        }
    }
}
