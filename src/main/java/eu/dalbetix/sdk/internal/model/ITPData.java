package eu.dalbetix.sdk.internal.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.model.ITEnergy;
import eu.dalbetix.sdk.model.ITStream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Package-level class which provides utility methods to handle {@link ITData} objects.
 */
public final class ITPData {
    /**
     * Granularity for snapshot-related operations.
     */
    public enum Granularity {
        DAY, MONTH
    }

    private ITPData() {}

    /**
     * Returns the delta consumption from a list of snapshot consumption.
     *
     * @param snapshotData List of snapshot consumption {@link ITData} objects.
     * @param start        Start of the period in epoch milliseconds.
     * @param end          End of the period in epoch milliseconds.
     * @param granularity  Granularity.
     *
     * @return A list containing the delta consumption data.
     */
    public static List<ITData> getDeltaFromSnapshot(List<ITData> snapshotData, long start, long end,
                                                    Granularity granularity) {
        // The input list is sorted in place, so the caller's list order changes. Consecutive
        // snapshots then form segments, so n snapshots give n - 1 segments and fewer than two give
        // none.
        List<ITData> deltaData = new ArrayList<>();

        // Sort snapshot list by ascending order
        Collections.sort(snapshotData, new Comparator<ITData>() {
            @Override
            public int compare(ITData d1, ITData d2) {
                return Long.valueOf(d1.timestamp).compareTo(d2.timestamp);
            }
        });

        // Create a consumption object containing two snapshots
        List<Consumption> consumptions = new ArrayList<>();
        ITData previousData = null;
        for (ITData data : snapshotData) {
            if (previousData != null) {
                consumptions
                        .add(new Consumption(previousData.timestamp, previousData.value, data.timestamp,
                                             data.value));
            }
            previousData = data;
        }

        long previousTime = 0;
        double previousIndex = -1;
        Calendar c = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(end);
        // One millisecond is added so that a step landing exactly on the end is still visited,
        // because the loop stops only once the calendar is strictly after this bound.
        endCalendar.add(Calendar.MILLISECOND, 1);

        // Iterate through each day/month until the period's end
        c.setTimeInMillis(start);
        // Each step emits the delta for the previous step's time. A delta needs both a previous
        // index and a current one, so the last step only closes the previous period.
        while (!c.after(endCalendar)) {
            long time = c.getTimeInMillis();

            // Compute the index corresponding to the time of the current day/month
            double index = Double.NaN;
            if (!consumptions.isEmpty()) {
                index = getInterpolatedValue(time, consumptions);
                if (Double.isNaN(index)) {
                    // This is used when no segment spans the time. The value comes from the first
                    // or last snapshot, as long as it falls on the same day or month.
                    index = getBoundaryValue(time, granularity, consumptions);
                }
            }

            // Add delta consumption if relevant
            if (!Double.isNaN(index) && previousIndex >= 0) {
                ITData data = new ITData();
                data.timestamp = previousTime;
                // The delta is stamped with the start of its period. For example, indices 100 on
                // the 1st and 130 on the 2nd give a value of 30 stamped on the 1st.
                data.value = index - previousIndex;
                deltaData.add(data);
            }

            previousTime = time;
            previousIndex = index;
            // The step size depends on granularity. Calendar.add handles differing month lengths
            // and changes in the time zone offset.
            c.add(granularity == Granularity.MONTH ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
        }

        return deltaData;
    }

    /**
     * Performs an interpolation given a timestamp and a list of consumption objects.
     *
     * @param time         Timestamp.
     * @param consumptions List of {@link Consumption} objects.
     *
     * @return Interpolated value.
     */
    private static double getInterpolatedValue(long time, @NonNull List<Consumption> consumptions) {
        double value = Double.NaN;
        for (Consumption cons : consumptions) {
            // Both ends are inclusive, and the first matching segment wins. Two snapshots with the
            // same timestamp make t2 - t1 zero, and the division then yields NaN or Infinity.
            if (cons.t1 <= time && cons.t2 >= time) {
                // This is linear interpolation. For example, with v1 = 10 at t1 = 0 and v2 = 20 at
                // t2 = 100, a time of 25 gives 12.5.
                value = cons.v1 + (cons.v2 - cons.v1) / (cons.t2 - cons.t1) * (time - cons.t1);
                break;
            }
        }
        return value;
    }

    /**
     * Returns the boundary value of a timestamp.
     *
     * @param time         Timestamp.
     * @param granularity  Granularity.
     * @param consumptions List of {@link Consumption} objects.
     *
     * @return The boundary value.
     */
    private static double getBoundaryValue(long time, @NonNull Granularity granularity,
                                           @NonNull List<Consumption> consumptions) {
        double value = Double.NaN;

        Consumption firstCons = consumptions.get(0);
        Consumption lastCons = consumptions.get(consumptions.size() - 1);

        // Update value if relevant (check is performed on day/month granularity)
        if ((time < firstCons.t1 && granularity == Granularity.MONTH) ? isSameMonth(time, firstCons.t1) : isSameDay(time,
                                                                                                        firstCons.t1)) {
            value = firstCons.v1;
        }
        else if ((time > lastCons.t2 && granularity == Granularity.MONTH) ? isSameMonth(time - 1, lastCons.t2) : isSameDay(time - 1,
                                                                                                                  lastCons.t2)) {
            // It seems to be the last snapshot value of the data list
            value = lastCons.v2;
        }

        return value;
    }

    /**
     * Returns a list of {@link ITPIndex} objects containing data set by an end-user/operator (manually or after a paper recording).
     *
     * @param dataResults List of {@link ITDataResult} objects.
     *
     * @return A list of {@link ITPIndex} objects containing data set by an end-user/operator.
     */
    @NonNull
    public static List<ITPIndex> getHumanIndices(@NonNull List<ITDataResult> dataResults) {
        List<ITPIndex> indexList = new ArrayList<>();
        for (ITDataResult dataResult : dataResults) {
            // Results without a stream are skipped, because the index key comes from the stream's
            // tags.
            if (dataResult.stream != null) {
                for (ITData data : dataResult.data) {
                    if (data.trustLevel == ITData.TrustLevel.MANUAL || data.trustLevel ==
                            ITData.TrustLevel.TRUSTED_MANUAL) {
                        addDataToIndex(data, dataResult.stream, indexList);
                    }
                }
            }
        }

        // The result is sorted newest first, which is the reverse of the snapshot sort above.
        Collections.sort(indexList, new Comparator<ITPIndex>() {
            @Override
            public int compare(ITPIndex i1, ITPIndex i2) {
                return Long.valueOf(i2.timestamp).compareTo(i1.timestamp);
            }
        });

        return indexList;
    }

    /**
     * Adds a piece of data to an index list.
     *
     * @param data     Data set by an end-user/operator.
     * @param stream   Corresponding stream.
     * @param indices  Index list.
     */
    private static void addDataToIndex(@NonNull ITData data, @NonNull ITStream stream, @NonNull List<ITPIndex> indices) {
        // Get the stream's parameters required to create or update an index
        String activityKey = ITPStream.getActivity(stream);
        ITEnergy energy = ITPEnergy.fromMeasureType(ITPStream.getMeasureType(stream));
        String sponsor = ITPStream.getSourceDomain(stream);
        String unitKey = ITPStream.getUnit(stream);

        // Seek for an existing index corresponding to the input stream
        ITPIndex index = null;
        for (ITPIndex i : indices) {
            // An index is identified by timestamp, energy, unit and source domain. Streams that
            // share these merge their activities into one index.
            if (i.timestamp == data.timestamp && i.energy == energy &&
                    TextUtils.equals(i.unitKey, unitKey) && TextUtils.equals(i.sponsor, sponsor)) {
                index = i;
                break;
            }
        }

        // No index found, creates a new one
        if (index == null) {
            index = new ITPIndex(energy, data.timestamp, unitKey, sponsor);
            indices.add(index);
        }

        // Sets the data value for the activity of index
        index.values.put(activityKey, data.value);
    }

    /**
     * Internal class used for interpolation purposes
     */
    private static class Consumption {
        long   t1;
        double v1;
        long   t2;
        double v2;

        Consumption(long t1, double v1, long t2, double v2) {
            this.t1 = t1;
            this.v1 = v1;
            this.t2 = t2;
            this.v2 = v2;
        }
    }

    /**
     * Return whether the two timestamps are in the same day
     *
     * @param t1 First timestamp to compare
     * @param t2 Second timestamp to compare
     *
     * @return Whether the two timestamps are in the same day.
     */
    private static boolean isSameDay(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        // Both calendars use the default time zone, so day boundaries follow the device's zone.
        c2.setTimeInMillis(t2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2
                .get(Calendar.MONTH) && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Return whether the two timestamps are in the same month
     *
     * @param t1 First timestamp to compare
     * @param t2 Second timestamp to compare
     *
     * @return Whether the two timestamps are in the same month.
     */
    private static boolean isSameMonth(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        c2.setTimeInMillis(t2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }
}
