/*
 * Modal notice dialog that shows a reminder's title and content and can be closed only after a
 * five-second countdown. onCreate fills the views, starts the timer handler and records the
 * display time. Each tick lowers the count and updates the close label; once it hits zero the
 * label turns blue and the confirmed flag lets a click dismiss the dialog.
 */
package brameza.commerce.views.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import brameza.commerce.R;
import brameza.commerce.model.ReminderBean;
import brameza.commerce.utils.PrefsUtil;

public class NoticeDialog extends Dialog implements View.OnClickListener {

    private TextView closeView;

    private Context context;

    private ReminderBean reminder;
    /**
     * Seconds left; ticks show 4, 3, 2, 1 and 0, so the close label reaches its final state five
     * seconds after onCreate.
     */
    private int countdown = 5;


    private boolean confirmed = false;

    // Counts down once per second; the dialog can be closed only after it reaches zero
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            countdown--;
            closeView.setText("已确认(" + countdown + ")");
            // The next tick is queued before the zero check, so at zero the removeMessages call
            // cancels that queued tick and the countdown stops.
            timerHandler.sendEmptyMessageDelayed(0, 1000);
            if (countdown == 0) {
                timerHandler.removeMessages(0);
                closeView.setTextColor(context.getResources().getColor(R.color.title_blue));
                closeView.setText("已确认");
                confirmed = true;
            }
        }
    };


    private TextView titleView;
    private TextView noticeView;


    public NoticeDialog(Context context,ReminderBean bean) {
        super(context, R.style.LocatonDialogStyle);
        this.context = context;
        this.reminder = bean;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.noticie_dialog);

        closeView = findViewById(R.id.close);
        titleView = findViewById(R.id.title);
        noticeView = findViewById(R.id.notice);

        titleView.setText(reminder.getTitle());
        noticeView.setText(reminder.getContent());

        closeView.setOnClickListener(this);
        setupWindow();

        // The first tick comes after one second; the timer starts only here, after the views have
        // been found.
        timerHandler.sendEmptyMessageDelayed(0, 1000);
        // Passes the current time in milliseconds to PrefsUtil under "hasshowNotice".
        PrefsUtil.putLong("hasshowNotice", System.currentTimeMillis());

    }

    private void setupWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Clicks before the countdown ends are ignored.
        if (confirmed) {
            dismiss();
        }
    }
}
