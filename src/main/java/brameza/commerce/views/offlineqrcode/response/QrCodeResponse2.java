/*
 * Gson model for a response carrying a return code, an error message and an "obj" payload; the
 * payload holds a KEYID string and a LIST of entries, each with name, account, value, picture URL
 * and description strings.
 */
package brameza.commerce.views.offlineqrcode.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QrCodeResponse2 {
    @SerializedName("retcode")
    private String errorCode;
    @SerializedName("errmsg")
    private String errorMsg;
    /**
     * Stays null when the JSON has no "obj" key, as does any other missing field.
     */
    @SerializedName("obj")
    private KeyList data;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public KeyList getData() {
        return data;
    }

    public class KeyList {
        @SerializedName("KEYID")
        private String keyId;
        @SerializedName("LIST")
        private List<PayItem> items;

        /**
         * Returns the KEYID value, whatever the getter's name suggests.
         */
        public String getUserId() {
            return keyId;
        }

        /**
         * Null when "LIST" is absent, not an empty list.
         */
        public List<PayItem> getPayList() {
            return items;
        }
    }

    public class PayItem {
        @SerializedName("NAME")
        private String name;
        @SerializedName("ACCOUNT")
        private String account;
        @SerializedName("VALUE")
        private String value;
        @SerializedName("PICURL")
        private String picUrl;
        @SerializedName("DESCPAY")
        private String descPay;

        public String getName() {
            return name;
        }

        public String getAccount() {
            return account;
        }

        public String getValue() {
            return value;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getDescPay() {
            return descPay;
        }
    }
}
