/*
 * Reads the code from the "code_num" extra and shows it twice: as a CODE_128 barcode drawn by
 * BarcodeUtils and as text grouped in fours by CardNumberFormatter.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import brameza.commerce.R;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.CardNumberFormatter;

/**
 * Shows the online code ("code_num") as a large barcode with its number.
 */
public class BarCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_code);
        // The unformatted code is what gets drawn, so the spaces added for reading never end up in
        // the barcode.
        String code = getIntent().getStringExtra("code_num");
        ((ImageView) findViewById(R.id.big_code_img)).setImageBitmap(BarcodeUtils.createBarcode(code));
        ((TextView) findViewById(R.id.big_code_num)).setText(CardNumberFormatter.format(code));
    }
}
