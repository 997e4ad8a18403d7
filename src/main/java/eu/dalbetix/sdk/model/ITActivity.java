package eu.dalbetix.sdk.model;

/**
 * An activity: its key (e.g. ElecCons) and display label
 */
public class ITActivity {
    public String id;
    public String label;
}
