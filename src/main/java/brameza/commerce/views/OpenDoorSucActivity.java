/*
 * Shows a fixed success line and, below it, the text of the "timestamp" extra.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * Tells that the door opened; "timestamp" carries the terminal's result.
 */
public class OpenDoorSucActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same activity_result layout as ScanPayResultActivity, so both screens write
        // their text to result_text.
        setContentView(R.layout.activity_result);
        ((TextView) findViewById(R.id.result_text)).setText("开门成功\n" + getIntent().getStringExtra("timestamp"));
    }
}
