/*
 * Holds one card's fields from the object under "obj", all as strings under upper-case JSON keys.
 * A missing key leaves null, and no value is checked or converted here, so a balance such as
 * "12.50" stays text with no rounding.
 */
package brameza.commerce.views.offlineqrcode.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the offline-code parameters: "retcode", "errmsg" and the card under "obj".
 */
public class QrCodeResponse {
    /**
     * The JSON key retcode maps to errorCode and errmsg maps to errorMsg; renaming the Java field
     * leaves the JSON key unchanged.
     */
    @SerializedName("retcode")
    private String errorCode;
    @SerializedName("errmsg")
    private String errorMsg;
    @SerializedName("obj")
    private Params data;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Params getData() {
        return data;
    }

    /**
     * A non-static inner class. Each field's JSON key is in its annotation, so a Java name can
     * differ from its key, as expireDate does from EXPDATE.
     */
    public class Params {
        @SerializedName("ACCOUNT")
        private String account;
        @SerializedName("CARDID")
        private String cardId;
        @SerializedName("PID")
        private String pid;
        @SerializedName("SEX")
        private String sex;
        @SerializedName("IDENTITYID")
        private String identityId;
        /**
         * ONLINEBALANCE stays a string, so whatever digits the server sends come through
         * unchanged.
         */
        @SerializedName("ONLINEBALANCE")
        private String onlineBalance;
        @SerializedName("EXPDATE")
        private String expireDate;
        @SerializedName("NAME")
        private String name;
        @SerializedName("SNO")
        private String sno;
        /**
         * DISABLEDCODES arrives as a single string and is not split into codes here.
         */
        @SerializedName("DISABLEDCODES")
        private String disabledCodes;

        public String getAccount() {
            return account;
        }

        public String getCardId() {
            return cardId;
        }

        public String getPid() {
            return pid;
        }

        public String getSex() {
            return sex;
        }

        public String getIdentityId() {
            return identityId;
        }

        public String getOnlineBalance() {
            return onlineBalance;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public String getName() {
            return name;
        }

        public String getSno() {
            return sno;
        }

        public String getDisabledCodes() {
            return disabledCodes;
        }
    }
}
