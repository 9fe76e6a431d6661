package brameza.commerce.views.offlineqrcode.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson target for the nesting "message" → "messdata" → "random_num".
 */
public class RandomResponse {
    @SerializedName("message")
    private MessageData message;

    public MessageData getMessage() {
        return message;
    }

    public class MessageData {
        @SerializedName("messdata")
        private RandomNumber messData;

        public RandomNumber getMessData() {
            return messData;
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
