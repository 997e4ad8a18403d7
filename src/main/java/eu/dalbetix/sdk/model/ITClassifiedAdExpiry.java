/*
 * Holds one expiration time as a long, zero until set.
 */
package eu.dalbetix.sdk.model;

public class ITClassifiedAdExpiry
{
	public long expirationDate;
	
	public ITClassifiedAdExpiry()
	{
		expirationDate = 0;
	}
}
