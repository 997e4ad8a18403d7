/*
 * Maps streams and measure types to energy kinds, and energy kinds to the activity keys, data
 * types and colours used to chart them. Gas, electricity and water are matched by substring in the
 * lowercased measure type, while temperature and calorimetry streams are matched by their exact
 * activity key.
 */
package eu.dalbetix.app.portal.model;

import android.content.Context;
import android.text.TextUtils;

import eu.dalbetix.sdk.internal.model.ITPEnergy;
import eu.dalbetix.sdk.internal.model.ITPStream;
import eu.dalbetix.sdk.internal.util.ITPColorUtils;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.sdk.model.ITStream;

public class EnergyHelper {

    public static String CALO_GEN_BOILER = "BoilerCalorimetry";
    public static String CALO_GEN_HEATING = "HeatingCalorimetry";
    public static String ELEC_GEN = "ElecCons";
    public static String GAS_GEN = "GasCons";
    public static String TEMP_GEN = "AirTemp";
    public static String WATER_GEN = "WaterCons";
    public static String UNDEFINED_GEN = "Undefined";

    /**
     * Returns the first ITEnergy, in declaration order, whose toString() occurs in the lowercased
     * measure type; null for a null or empty type or when none matches.
     */
    public static ITEnergy fromMeasureType(String measureType) {
        if (!TextUtils.isEmpty(measureType)) {
            for (ITEnergy e : ITEnergy.values()) {
                if (measureType.toLowerCase().contains(e.toString())) {
                    return e;
                }
            }
        }
        return null;
    }

    public static int[] getColorShades(Context context, ITEnergy energy, int shadeNumber) {
        int energyColor = ITPEnergy.getColor(context, energy);
        return ITPColorUtils.getShades(energyColor, shadeNumber - 1, 0.2);
    }

    /**
     * Consumption kinds are DELTA values and temperature is AVERAGE; any other constant gets
     * UNKNOWN. Switching on a null energy throws NullPointerException, here and in the methods
     * below.
     */
    public static ITData.Type getDataType(ITEnergy energy) {
        ITData.Type type;
        switch (energy) {
            case GAS:
            case ELEC:
            case WATER:
            case CALORIMETRY:
                type = ITData.Type.DELTA;
                break;
            case TEMP:
                type = ITData.Type.AVERAGE;
                break;
            default:
                type = ITData.Type.UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * CALORIMETRY gets the Undefined key rather than a key of its own, and constants not listed
     * get an empty string.
     */
    public static String getGeneralEnergyActivityKey(ITEnergy energy) {
        String activityKey;
        switch (energy) {
            case GAS:
                activityKey = GAS_GEN;
                break;
            case ELEC:
                activityKey = ELEC_GEN;
                break;
            case WATER:
                activityKey = WATER_GEN;
                break;
            case CALORIMETRY:
                activityKey = UNDEFINED_GEN;
                break;
            case TEMP:
                activityKey = TEMP_GEN;
                break;
            default:
                activityKey = "";
        }
        return activityKey;
    }

    /**
     * Gas, electricity and water streams qualify when their lowercased measure type contains the
     * energy's toString(); temperature needs the activity to equal AirTemp exactly, calorimetry
     * either the boiler or the heating key, and any other energy never qualifies.
     */
    public static boolean useStreamInEnergyChart(ITStream stream, ITEnergy energy) {
        boolean use = false;
        switch (energy) {
            case GAS:
                use = ITPStream.getMeasureType(stream).toLowerCase().contains(energy.toString());
                break;
            case ELEC:
                use = ITPStream.getMeasureType(stream).toLowerCase().contains(energy.toString());
                break;
            case WATER:
                use = ITPStream.getMeasureType(stream).toLowerCase().contains(energy.toString());
                break;
            case TEMP:
                use = TextUtils.equals(ITPStream.getActivity(stream), getGeneralEnergyActivityKey(energy));
                break;
            case CALORIMETRY:
                use = TextUtils.equals(ITPStream.getActivity(stream), CALO_GEN_BOILER) ||
                        TextUtils.equals(ITPStream.getActivity(stream), CALO_GEN_HEATING);
                break;
        }
        return use;
    }
}
