/*
 * Gson model for a result whose "message" object carries a numeric return code and a text message,
 * exposed as getCode and getDescription.
 */
package brameza.commerce.views.offlineqrcode.response;

import com.google.gson.annotations.SerializedName;

public class ResultResponse {
    @SerializedName("message")
    private ResultMessage message;

    public ResultMessage getMessage() {
        return message;
    }

    public class ResultMessage {
        /**
         * Reads as 0 when the key is absent, since the field is a primitive int.
         */
        @SerializedName("retcode")
        private int retCode;
        @SerializedName("retmsg")
        private String retMsg;

        public int getCode() {
            return retCode;
        }

        public String getDescription() {
            return retMsg;
        }
    }
}
