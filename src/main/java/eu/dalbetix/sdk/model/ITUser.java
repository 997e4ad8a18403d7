package eu.dalbetix.sdk.model;

import android.text.TextUtils;

/**
 * A user profile
 */
public class ITUser {

    private static final String DOMAIN_HOME = ".homes.";

    public String username;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String mobile;
    public String domain;

    /**
     * @return the first and last names, empty if there are none
     */
    public String getFullName() {
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    /**
     * @return the mobile number, else the phone number
     */
    public String getOnePhone() {
        return TextUtils.isEmpty(mobile) ? phone : mobile;
    }

    /**
     * @return whether the user belongs to a home domain (one containing ".homes.")
     */
    public boolean isHomeAccount() {
        return domain != null && domain.contains(DOMAIN_HOME);
    }
}
