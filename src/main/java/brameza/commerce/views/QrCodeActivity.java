/*
 * Draws the "code_num" extra as a 400×400 QR code with a one-module margin, so the code fills
 * nearly the whole image.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.ImageView;

import brameza.commerce.R;
import brameza.commerce.utils.BarcodeUtils;

/**
 * Shows the pay code ("code_num") as a large QR code.
 */
public class QrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares activity_big_code with BarCodeActivity but leaves big_code_num untouched.
        setContentView(R.layout.activity_big_code);
        ((ImageView) findViewById(R.id.big_code_img)).setImageBitmap(BarcodeUtils.createQrCode(getIntent().getStringExtra("code_num"), 1));
    }
}
