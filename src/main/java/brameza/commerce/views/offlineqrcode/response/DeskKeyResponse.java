/*
 * Gson fills the private fields through the SerializedName keys, and a key missing from the reply
 * leaves its field null. Every value, retcode included, is kept as a string, so a code such as "0"
 * is compared as text.
 */
package brameza.commerce.views.offlineqrcode.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the key reply: "retcode", "errmsg" and the key under "obj".
 */
public class DeskKeyResponse {
    /**
     * The Java names differ from the JSON keys: retcode becomes errorCode and errmsg becomes
     * errorMsg. Renaming a field leaves parsing unchanged, but changing an annotation changes
     * which key is read.
     */
    @SerializedName("retcode")
    private String errorCode;
    @SerializedName("errmsg")
    private String errorMsg;
    @SerializedName("obj")
    private KeyData data;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public KeyData getData() {
        return data;
    }

    /**
     * A non-static inner class that Gson fills from the object under "obj". None of its six
     * strings is checked or converted here.
     */
    public class KeyData {
        @SerializedName("DESKEY")
        private String desKey;
        @SerializedName("SHA1")
        private String sha1;
        @SerializedName("KEYID")
        private String keyId;
        @SerializedName("VER")
        private String version;
        @SerializedName("ALGORITHMID")
        private String algorithmId;
        @SerializedName("ISSUERCODE")
        private String issuerCode;

        public String getDesKey() {
            return desKey;
        }

        public String getSha1() {
            return sha1;
        }

        public String getKeyId() {
            return keyId;
        }

        public String getVersion() {
            return version;
        }

        public String getAlgorithmId() {
            return algorithmId;
        }

        public String getIssuerCode() {
            return issuerCode;
        }
    }
}
