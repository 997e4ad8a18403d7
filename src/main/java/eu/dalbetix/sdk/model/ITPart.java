package eu.dalbetix.sdk.model;

import java.util.List;

/**
 * A dwelling: its id is the part id of its streams and data
 */
public class ITPart {
    public String id;
    public String door;
    /**
     * Tag key of the floor
     */
    public String floor;
    public List<ITUser> users;
}
