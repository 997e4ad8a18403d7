package eu.dalbetix.sdk.api;

/**
 * Base interface for response callbacks
 *
 * @param <T> the result type
 */
public interface ITApiCallback<T> {
    /**
     * Called with the parsed body when the server answers with a successful status.
     */
    void onSuccess(T result);
    void onFailure(int statusCode, String message);
}
