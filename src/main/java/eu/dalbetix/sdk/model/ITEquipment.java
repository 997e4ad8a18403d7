/*
 * Plain data holder pairing an equipment kind, taken from a fixed set, with a label; it has no
 * methods, so its two fields are set and read directly.
 */
package eu.dalbetix.sdk.model;

/**
 * A building equipment item
 */
public class ITEquipment {

    public Type type;
    public String label;

    /**
     * A closed set of kinds: type can hold only one of these constants or null.
     */
    public enum Type {
        CMV,
        PART_AIR_VENT,
        PART_FORCED_AIR_FAN,
        SITE_FAN,
        SITE_GAS_FAN,
        COMMUNITY_BOILER,
        FORCED_DRAFT_GAS_BOILER,
        GAS_CONDENSING_BOILER,
        INDIVIDUAL_BOILER,
        NATURAL_DRAFT_GAS_BOILER,
        ROOM_SEALED_GAS_BOILER,
        SOLAR_GAS_BOILER,
        ELECTRIC_SOLAR_WATER_HEATER,
        ELECTRIC_WATER_HEATER,
        FORCED_AIR_GAS_WATER_HEATER,
        GAS_WATER_HEATER,
        NATURAL_DRAFT_GAS_WATER_HEATER,
        FORCED_AIR_FLUE,
        GAS_SMOKE_FLUE,
        NATURAL_DRAFT_FLUE,
        ELECTRIC_METER,
        GASMETER,
        HEATING_CIRCUIT,
        LIFT,
        SECURITY,
        FLOAT_WATER,
        WATER_CIRCUIT,
        WATERMETER
    }
}
