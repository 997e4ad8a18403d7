package eu.dalbetix.sdk.internal.model;

import android.support.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import eu.dalbetix.sdk.model.ITEnergy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK model used to handle human indices locally. For lightweight index structure, see {@link ITPIndex}.
 */
@Table(name = "ITPIndices")
public class ITPIndexDb extends Model {
    @Column(index = true)
    public String partId;
    @Column
    public String energy;
    @Column
    public long timestamp;
    @Column(name = "vals")
    public Map<String, Number> values = new ConcurrentHashMap<>();
    @Column
    public String unit;

    public ITPIndexDb() {}

    public ITPIndexDb(String partId, ITEnergy energyType, long timestamp, @NonNull Map<String, Number> values, String unitKey) {
        this.partId = partId;
        // Stored as the enum name, which ITPIndex reads back through ITEnergy.fromString.
        this.energy = energyType.name();
        this.timestamp = timestamp;
        this.values.putAll(values); // copies the values so the input map is not shared with this object
        this.unit = unitKey;
    }

    /**
     * Returns a list of {@link ITPIndexDb} objects corresponding to a part ID.
     *
     * @return A list of {@link ITPIndexDb} objects corresponding to a part ID.
     */
    public static List<ITPIndexDb> getByPartId(String partId) {
        // The partId column is indexed for this query.
        return new Select().from(ITPIndexDb.class).where("partId = ?", partId).execute();
    }
}
