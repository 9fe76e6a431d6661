/*
 * Encodes text with ZXing into a bit matrix and paints it into an ARGB Bitmap one pixel at a time,
 * black for set modules and white for the rest. QR codes are 400×400 with UTF-8 text and a margin
 * chosen by the caller. Barcodes are CODE_128 at 600×160. Text the writer cannot encode returns
 * null instead of throwing an exception.
 */
package brameza.commerce.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes and CODE_128 barcodes into Bitmaps.
 */
public class BarcodeUtils {

    public static Bitmap createQrCode(String text, int margin) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The margin counts modules of white border; QrCodeActivity passes 1.
        hints.put(EncodeHintType.MARGIN, margin);
        // UTF-8 lets non-ASCII characters in the text be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        return draw(text, BarcodeFormat.QR_CODE, 400, 400, hints);
    }

    public static Bitmap createBarcode(String text) {
        return draw(text, BarcodeFormat.CODE_128, 600, 160, null);
    }

    private static Bitmap draw(String text, BarcodeFormat format, int width, int height, Map<EncodeHintType, Object> hints) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height, hints);
            // The bitmap uses the matrix's own size, which can differ from the size requested. A
            // 400×400 matrix fills 160000 pixels, and row y starts at index y×width.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }
}
