/*
 * The only payload is the BARCODE string inside "obj"; when the reply has no "obj", getData
 * answers null.
 */
package brameza.commerce.views.offlineqrcode.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the online barcode reply: "retcode", "errmsg" and the code under "obj".
 */
public class OfflineBarcodeResponse {
    /**
     * retcode is kept as text, not as a number.
     */
    @SerializedName("retcode")
    private String retcode;
    @SerializedName("errmsg")
    private String message;
    @SerializedName("obj")
    private Barcode data;

    public String getRetcode() {
        return retcode;
    }

    public String getMessage() {
        return message;
    }

    public Barcode getData() {
        return data;
    }

    public class Barcode {
        @SerializedName("BARCODE")
        private String barcode;

        public String getBarcode() {
            return barcode;
        }
    }
}
