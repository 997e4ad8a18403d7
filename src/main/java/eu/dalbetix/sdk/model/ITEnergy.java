package eu.dalbetix.sdk.model;

import java.util.Locale;

/**
 * Kind of energy; the order and names are stored, so they must not change
 */
public enum ITEnergy {
    CALORIMETRY,
    ELEC,
    GAS,
    WATER,
    TEMP,
    UNKNOWN;

    /**
     * Parse a constant name
     *
     * @param name the name, as {@link #name()} gives it
     * @return the energy
     * @throws IllegalArgumentException if no energy has this name
     */
    public static ITEnergy fromString(String name) {
        return valueOf(name);
    }

    /**
     * @return the lower-case name, as found in stream measure types and resource names
     */
    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
