/*
 * Matches the text OfflineCodeUtils.generateOfflineCode writes. On success message.code is "0" and
 * data.qrcode holds the Base64 cipher text; on failure code is "1", description carries the
 * message and data is null.
 */
package brameza.commerce.views.offlineqrcode.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for OfflineCodeUtils.generateOfflineCode: "message" → "code", "description" and
 * "data" → "qrcode".
 */
public class QrCodeDataResponse {
    @SerializedName("message")
    private Message message;

    public Message getMessage() {
        return message;
    }

    public class Message {
        @SerializedName("code")
        private String code;
        @SerializedName("description")
        private String description;
        @SerializedName("data")
        private CodeData data;

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public CodeData getData() {
            return data;
        }
    }

    /**
     * Declared in the outer class rather than in Message; Gson picks it from the declared type of
     * Message.data.
     */
    public class CodeData {
        @SerializedName("qrcode")
        private String qrCode;

        public String getQrCode() {
            return qrCode;
        }
    }
}
