package eu.dalbetix.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one stream
 */
public class ITDataResult {
    public ITStream stream;
    public List<ITData> data = new ArrayList<>();
    /**
     * Number of data in the requested range, over all pages
     */
    public int totalCount;
}
