/*
 * Gson model for a response whose random number, key and card id sit in three sibling objects
 * under "message"; each getter only returns what Gson filled in.
 */
package brameza.commerce.views.offlineqrcode.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the nesting "message" → "messdata" → "random_num", with the key under
 * "keyData" → "deskey" and the card under "data" → "cardid".
 */
public class RandomResponse {
    /**
     * Any level may be null when its key is missing, so a chain like
     * getMessage().getMessData().getRandomNum() needs each step checked.
     */
    @SerializedName("message")
    private MessageData message;

    public MessageData getMessage() {
        return message;
    }

    public class MessageData {
        @SerializedName("messdata")
        private RandomNumber messData;
        @SerializedName("keyData")
        private KeyData keyData;
        @SerializedName("data")
        private CardData data;

        public RandomNumber getMessData() {
            return messData;
        }

        public KeyData getKeyData() {
            return keyData;
        }

        public CardData getData() {
            return data;
        }
    }

    public class KeyData {
        /**
         * The key is kept exactly as the JSON text gives it; no decoding happens here.
         */
        @SerializedName("deskey")
        private String deskey;

        public String getDeskey() {
            return deskey;
        }
    }

    public class CardData {
        @SerializedName("cardid")
        private String cardId;

        public String getCardId() {
            return cardId;
        }
    }

    public class RandomNumber {
        @SerializedName("random_num")
        private String randomNum;

        public String getRandomNum() {
            return randomNum;
        }
    }
}
