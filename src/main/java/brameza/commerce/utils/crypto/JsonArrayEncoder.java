/*
 * Turns the array into compact JSON text and that text's UTF-8 bytes into standard padded Base64,
 * so the result is a single line with no spaces or line breaks.
 */
package brameza.commerce.utils.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;

/**
 * Encodes the "request" field of the pay-server protocol: Base64 of the JSON text.
 */
public class JsonArrayEncoder {

    public static String encode(JSONArray array) {
        return Base64.getEncoder().encodeToString(array.toString().getBytes(StandardCharsets.UTF_8));
    }
}
