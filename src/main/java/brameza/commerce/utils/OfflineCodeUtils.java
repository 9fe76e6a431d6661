/*
 * Stores a DESede key as hex text in a file on external storage and uses it to encrypt and decrypt
 * offline-code JSON, answering with JSON text instead of exceptions. A key must be stored by
 * verifyDesKey before generateOfflineCode or decodeOfflineCode can work; until then both return
 * their failure answers. verifySign checks a request's sign through ParamSigner and returns the
 * signed-in user's token. md5 and hex are the shared digest helpers.
 */
package brameza.commerce.utils;

import android.os.Environment;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import brameza.commerce.model.UserMe;
import brameza.commerce.utils.crypto.ParamSigner;

/**
 * The offline-code logic: keeps the pay server's DESede key in the acs file and encrypts the
 * code parameters with it. Answers are JSON texts in the shapes ResultResponse and
 * QrCodeDataResponse read.
 */
public class OfflineCodeUtils {

    private static File keyFile() {
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/brameza.commerce/files/APPAIBAAKB.txt");
    }

    public static String verifyDesKey(String key, String sha1) {
        // retcode 0 means the key was stored, 1 means the SHA-1 did not match, and 2 means hashing
        // or writing failed.
        String result = "{\"message\":{\"retcode\":%d,\"retmsg\":\"%s\"}}";
        try {
            // The SHA-1 is computed over the key's text as UTF-8, not over the key bytes, and the
            // comparison ignores case.
            if (!hex("SHA-1", key).equalsIgnoreCase(sha1)) {
                return String.format(result, 1, "密钥校验失败！");
            }
            // Files.write does not create folders, so the parent path is created first; a folder
            // that already exists causes no error.
            keyFile().getParentFile().mkdirs();
            Files.write(keyFile().toPath(), key.getBytes(StandardCharsets.UTF_8));
            return String.format(result, 0, "");
        } catch (Exception e) {
            return String.format(result, 2, "密钥保存失败！");
        }
    }

    public static String generateOfflineCode(String json) {
        try {
            // Each call reads the key file again, so a newly stored key takes effect at once; a
            // missing file or a bad key ends in the code "1" answer.
            byte[] code = cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8));
            // Standard Base64 uses only letters, digits, '+', '/' and '=', and none of these needs
            // escaping inside the JSON string.
            return "{\"message\":{\"code\":\"0\",\"data\":{\"qrcode\":\"" + Base64.getEncoder().encodeToString(code) + "\"}}}";
        } catch (Exception e) {
            return "{\"message\":{\"code\":\"1\",\"description\":\"没有可用的脱机码密钥，请联网后重试！\"}}";
        }
    }

    public static String decodeOfflineCode(String code) {
        try {
            // Returns null on any failure: bad Base64, a wrong key, broken padding or no key file.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(code)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        String key = new String(Files.readAllBytes(keyFile().toPath()), StandardCharsets.UTF_8);
        // Two hex characters make one byte, so 48 characters give a 24-byte key. With an odd
        // length the last character is dropped, and a pair that is not hex throws
        // NumberFormatException to the caller.
        byte[] keyBytes = new byte[key.length() / 2];
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
        return cipher;
    }

    public static String getStoredRandom() {
        return PrefsUtil.getString("random_data");
    }

    /**
     * Same as getStoredRandom: returns "" when nothing is stored under random_data.
     */
    public static String readRandomData() {
        return getStoredRandom();
    }

    /**
     * Answers null when nobody is signed in, "sign_error" when the sign does not match the other
     * fields, else the user's token.
     */
    public static String verifySign(Map<String, String> params) throws Exception {
        // An empty token, which PrefsUtil returns for a missing key, means nobody is signed in.
        String token = UserMe.load().getToken();
        if (token.isEmpty()) {
            return null;
        }
        // The sign is URL-decoded before the comparison, and ParamSigner returns lowercase hex, so
        // a sign written in uppercase gives "sign_error".
        return ParamSigner.sign(params).equals(URLDecoder.decode(params.get("sign"), "UTF-8")) ? token : "sign_error";
    }

    /**
     * Wraps the checked digest exceptions, so ParamSigner can call this without a throws clause.
     */
    public static String md5(String text) {
        try {
            return hex("MD5", text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x prints a byte as its unsigned value in two lowercase digits, so 0x0f becomes
            // "0f" and -1 becomes "ff"; MD5 gives 32 characters and SHA-1 gives 40.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
