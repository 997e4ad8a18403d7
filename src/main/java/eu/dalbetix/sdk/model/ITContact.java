package eu.dalbetix.sdk.model;

/**
 * A directory entry; only the user's own (private) contacts can be deleted
 */
public class ITContact {

    public String name;
    public String number;
    public Visibility visibility;

    public enum Visibility {
        PUBLIC,
        PRIVATE
    }
}
