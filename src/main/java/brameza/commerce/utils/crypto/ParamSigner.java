/*
 * Builds the signing text from a sorted copy of the fields and hashes it with
 * OfflineCodeUtils.md5; the caller's map is left unchanged.
 */
package brameza.commerce.utils.crypto;

import java.util.Map;
import java.util.TreeMap;

import brameza.commerce.utils.OfflineCodeUtils;

/**
 * Signs a pay-server request: the MD5 of every field but "sign" and "md5string", sorted by name
 * and joined as key=value pairs with "&".
 */
public class ParamSigner {

    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts names in Java string order, so uppercase names come before lowercase ones.
        // {b=2, a=1, sign=x} signs "a=1&b=2", and values are used as given, without URL encoding.
        for (Map.Entry<String, String> field : new TreeMap<>(params).entrySet()) {
            if (!field.getKey().equals("sign") && !field.getKey().equals("md5string")) {
                text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
            }
        }
        return OfflineCodeUtils.md5(text.toString());
    }
}
