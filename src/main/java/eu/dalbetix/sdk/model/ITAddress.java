package eu.dalbetix.sdk.model;

/**
 * A postal address (way is the street, num the street number)
 */
public class ITAddress {
    public String num;
    public String way;
    public String complement;
    public String zip;
    public String city;
    public String country;
}
