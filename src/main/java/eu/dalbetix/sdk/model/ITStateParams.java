/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package eu.dalbetix.sdk.model;

public interface ITStateParams
{
}
