package eu.dalbetix.sdk.auth;

import okhttp3.HttpUrl;

/**
 * A request to authenticate the user through the login web form.
 */
public class ITAuthRequest {

    /**
     * The URL of the login web form.
     */
    public final HttpUrl url;

    /**
     * @param webFormUrl the URL of the login web form
     * @throws IllegalArgumentException if it is not an http or https URL
     */
    public ITAuthRequest(String webFormUrl) {
        url = HttpUrl.get(webFormUrl);
    }
}
