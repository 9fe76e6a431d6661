/*
 * Wraps a NoticeDialog with a fixed title and text in a DialogFragment, so the fragment manager
 * keeps the warning when the activity is recreated and it can be found by tag.
 */
package brameza.commerce.views.offlineqrcode;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import brameza.commerce.model.ReminderBean;
import brameza.commerce.views.widget.NoticeDialog;

/**
 * Warns that only three offline codes are left.
 */
public class NoticeDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new NoticeDialog(getActivity(), new ReminderBean("温馨提示",
                "脱机码仅剩3次可用，请尽快联网刷新！"));
    }
}
