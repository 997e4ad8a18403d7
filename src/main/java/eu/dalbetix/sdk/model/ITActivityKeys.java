/*
 * Holds activity key strings in a list that starts empty.
 */
package eu.dalbetix.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class ITActivityKeys
{
	public List<String> activities = new ArrayList<>();
}
