package eu.dalbetix.sdk.model;

/**
 * An eco-gesture tip
 */
public class ITGreenGesture {
}
