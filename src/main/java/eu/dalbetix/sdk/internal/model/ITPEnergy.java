package eu.dalbetix.sdk.internal.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import eu.dalbetix.sdk.internal.util.ITPColorUtils;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITEnergy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Package-level class which provides utility methods to handle {@link ITEnergy} objects.
 */
public final class ITPEnergy {

    // Main activity keys for energy measures
    public static final String WATER_GEN         = "WaterCons";
    public static final String WATER_COLD        = "ColdWaterCons";
    public static final String WATER_HOT         = "HotWaterCons";
    public static final String GAS_GEN           = "GasCons";
    public static final String ELEC_GEN          = "ElecCons";
    public static final String TEMP_GEN          = "AirTemp";
    public static final String CALO_GEN_BOILER   = "BoilerCalorimetry";
    public static final String CALO_GEN_HEATING  = "HeatingCalorimetry";
    public static final String UNDEFINED_GEN     = "Undefined";

    private ITPEnergy() {}

    /**
     * Returns an {@link ITEnergy} corresponding to a stream 'measureType' tag.
     *
     * @param measureType 'measureType' tag.
     *
     * @return The corresponding {@link ITEnergy} object.
     */
    public static ITEnergy fromMeasureType(String measureType) {
        if (!TextUtils.isEmpty(measureType)) {
            for (ITEnergy energy : ITEnergy.values()) {
                // The first enum constant whose string form appears in the lowercased tag wins, so
                // declaration order matters when one name contains another. Unknown or empty tags
                // return null.
                if (measureType.toLowerCase(Locale.US).contains(energy.toString())) {
                    return energy;
                }
            }
        }
        return null;
    }

    /**
     * Returns a standard color representation for a type of energy.
     *
     * @param context Current context.
     * @param energy  Type of energy.
     *
     * @return A standard color representation for a type of energy.
     */
    public static int getColor(Context context, ITEnergy energy) {

        // The resource is looked up by the name "energy_<energy>" at runtime. A null energy throws
        // here.
        int colorId = context.getResources().getIdentifier("energy_" + energy.toString(), "color",
                                                           context.getPackageName());
        // Provides a default color
        if (colorId <= 0) {
            colorId = android.R.color.white;
        }

        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Returns shades of color of a type of energy.
     *
     * @param context     Current context.
     * @param energy      Type of energy.
     * @param seriesCount Number of series for the corresponding energy.
     *
     * @return An array of shades of color of a type of energy.
     */
    public static int[] getColorShades(Context context, ITEnergy energy, int seriesCount) {
        // Gets initial color for current energy
        int energyColor = getColor(context, energy);

        // Fills and returns color array from shades of the energy color
        return ITPColorUtils.getShades(energyColor, seriesCount - 1, 0.2);
    }

    /**
     * Returns the data type corresponding to the type of energy.
     *
     * @param energy Type of energy.
     *
     * @return The data type corresponding to the type of energy.
     */
    public static ITData.Type getDataType(ITEnergy energy) {
        // Switching on a null energy throws a NullPointerException.
        switch (energy) {
            case WATER:
            case GAS:
            case ELEC:
            case CALORIMETRY:
                return ITData.Type.DELTA;

            case TEMP:
                return ITData.Type.AVERAGE;

            default:
                return ITData.Type.UNKNOWN;
        }
    }

    /**
     * Returns a general {@link ITEnergy} activity key.
     *
     * @param energy {@link ITEnergy} object.
     *
     * @return A general activity key, an empty string if undefined.
     */
    public static String getGeneralEnergyActivityKey(ITEnergy energy) {
        switch (energy) {
            case WATER:
                return WATER_GEN;

            case GAS:
                return GAS_GEN;

            case ELEC:
                return ELEC_GEN;

            case TEMP:
                return TEMP_GEN;

            // Calorimetry has no general key of its own and maps to the "Undefined" key.
            case CALORIMETRY:
                return UNDEFINED_GEN;

            default:
                return "";
        }
    }

    /**
     * Returns the activity keys used in an {@link ITPIndexDb} object a user can edit.
     *
     * @param energy {@link ITEnergy} object.
     *
     * @return A list of activity keys.
     */
    @NonNull
    public static List<String> getEditableEnergyActivityKeys(@NonNull ITEnergy energy) {
        List<String> activities = new ArrayList<>();

        switch (energy) {
            case WATER:
                activities.add(ITPEnergy.WATER_GEN);
                activities.add(ITPEnergy.WATER_COLD);
                activities.add(ITPEnergy.WATER_HOT);
                break;

            case GAS:
            case ELEC:
            case TEMP:
                activities.add(getGeneralEnergyActivityKey(energy));
                break;

            // Only the heating activity is editable for calorimetry. The boiler key is never
            // offered.
            case CALORIMETRY:
                activities.add(ITPEnergy.CALO_GEN_HEATING);
                break;
        }

        return activities;
    }

    /**
     * Returns the activity key used in an {@link ITPIndexDb} object a user can edit.
     *
     * @param energy {@link ITEnergy} object.
     *
     * @return An activity key, an empty string if undefined.
     */
    @NonNull
    public static String getSingleEditableEnergyActivityKey(@NonNull ITEnergy energy) {
        String activity;

        switch (energy) {
            case WATER:
                activity = ITPEnergy.WATER_GEN;
                break;

            case GAS:
            case ELEC:
            case TEMP:
                activity = getGeneralEnergyActivityKey(energy);
                break;

            case CALORIMETRY:
                activity = ITPEnergy.CALO_GEN_HEATING;
                break;

            default:
                activity = "";
                break;
        }

        return activity;
    }

    /**
     * Returns an energy icon corresponding to an {@link ITEnergy} and a {@link Context}.
     *
     * @param context Current context.
     * @param energy  Current energy.
     *
     * @return The icon resource corresponding to the energy, 0 if it could not be loaded.
     */
    public static int getIconResource(Context context, ITEnergy energy) {
        // Returns 0 when no drawable with the name "ic_energy_<energy>" exists.
        return context.getResources()
                      .getIdentifier("ic_energy_" + energy.toString(), "drawable", context.getPackageName());
    }

    /**
     * Returns a label corresponding to an {@link ITEnergy}.
     *
     * @param context Current context.
     * @param energy  Current energy.
     *
     * @return A label corresponding to an {@link ITEnergy}.
     */
    public static CharSequence getLabel(Context context, ITEnergy energy) {
        int textId = context.getResources()
                            .getIdentifier("energy_" + energy.toString(), "string", context.getPackageName());
        // Falls back to the enum's string form when no string resource exists.
        return textId > 0 ? context.getResources().getText(textId) : energy.toString();
    }

    /**
     * Returns a unit label corresponding to an {@link ITEnergy}.
     *
     * @param context Current context.
     * @param energy  Current energy.
     *
     * @return A unit label corresponding to an {@link ITEnergy}.
     */
    public static String getUnitLabel(Context context, ITEnergy energy) {
        int textId = context.getResources()
                            .getIdentifier("energy_" + energy.toString() + "_unit", "string", context.getPackageName());
        return textId > 0 ? context.getResources().getString(textId) : energy.toString();
    }
}
