/*
 * Puts the "PayResult" extra into result_text of the shared result layout unchanged; the screen
 * does no parsing of it.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * Shows the payment result ("PayResult") that the terminal sent.
 */
public class ScanPayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ((TextView) findViewById(R.id.result_text)).setText(getIntent().getStringExtra("PayResult"));
    }
}
