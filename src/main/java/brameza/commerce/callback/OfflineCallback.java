/*
 * One method reports the outcome, so a caller can tell a network failure (request 1) from a server
 * refusal (request 0 with a nonzero code).
 */
package brameza.commerce.callback;

/**
 * Result of a pay-server request: request is 0 when an answer arrived and 1 on a network error;
 * code 0 means success, and data carries the answer, the message or the error.
 */
public interface OfflineCallback {

    void onResult(int request, int code, Object data);
}
