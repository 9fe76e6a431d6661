/*
 * A progress dialog with a fixed loading message that the back key cannot dismiss, so it stays
 * until the code that showed it closes it.
 */
package brameza.commerce.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's waiting spinner while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setMessage("加载中…");
        setCancelable(false);
    }
}
