package eu.dalbetix.sdk.internal.model;

import android.support.annotation.NonNull;

import eu.dalbetix.sdk.model.ITEnergy;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Internal representation of a human index, allowing values to be accessed from a {@link Map}.
 */
public class ITPIndex {
    public ITPIndexDb indexToSync;
    public ITEnergy energy;
    public long timestamp;
    public String unitKey;
    public String sponsor;
    /**
     * ConcurrentHashMap rejects null keys and values, so a null activity key or value throws.
     */
    public Map<String, Number> values = new ConcurrentHashMap<>();

    public ITPIndex(ITEnergy energy, long timestamp, String unitKey, String sponsor) {
        this.energy = energy;
        this.timestamp = timestamp;
        this.unitKey = unitKey;
        this.sponsor = sponsor;
    }

    /**
     * Copies the stored values and keeps the record, so needSync() returns true for indices built
     * this way.
     */
    public ITPIndex(@NonNull ITPIndexDb indexToSync, String sponsor) {
        this(ITEnergy.fromString(indexToSync.energy), indexToSync.timestamp, indexToSync.unit, sponsor);

        // Puts all values stored in indexToSync into 'values' attribute
        if (indexToSync.values != null) {
            this.values.putAll(indexToSync.values);
        }

        this.indexToSync = indexToSync;
        this.sponsor = sponsor;
    }

    /**
     * Whether or not this index needs to be synced online.
     *
     * @return Whether or not this index needs to be synced online.
     */
    public boolean needSync() {
        return indexToSync != null;
    }

    /**
     * Whether or not the two indices are duplicates of each other. Considers only timestamp and activities.
     *
     * @param i1 First index to check.
     * @param i2 Second index to check.
     *
     * @return Whether or not the two indices are duplicates of each other.
     */
    public static boolean areDuplicates(@NonNull ITPIndex i1, @NonNull ITPIndex i2) {
        if (i1.timestamp != i2.timestamp) {
            return false;
        }
        // Energy, unit and sponsor are ignored, and only the activity keys are compared, not their
        // values.
        Set<String> activities1 = i1.values == null ? Collections.<String>emptySet() : i1.values.keySet();
        return activities1.equals(i2.values == null ? Collections.<String>emptySet() : i2.values.keySet());
    }
}
