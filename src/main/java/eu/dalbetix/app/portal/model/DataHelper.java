/*
 * Merges data results by activity key into one result per activity, keeping only manually entered
 * values, newest first.
 */
package eu.dalbetix.app.portal.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import eu.dalbetix.sdk.internal.model.ITPStream;
import eu.dalbetix.sdk.model.ITData;
import eu.dalbetix.sdk.model.ITDataResult;
import eu.dalbetix.sdk.model.ITStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHelper {

    @NonNull
    public static List<ITDataResult> getHumanDataGroupedByActivity(@NonNull List<ITDataResult> dataResults) {
        Map<String, ITDataResult> dataResultMap = new HashMap<>();
        for (ITDataResult dataResult : dataResults) {
            if (dataResult.stream != null) {
                String activityKey = ITPStream.getActivity(dataResult.stream);
                if (!TextUtils.isEmpty(activityKey)) {
                    ITDataResult newDataResult = dataResultMap.get(activityKey);
                    // The first result seen for an activity supplies the unit tag; later results
                    // with the same activity are merged under that unit.
                    if (newDataResult == null) {
                        newDataResult = new ITDataResult();
                        newDataResult.stream = new ITStream();
                        newDataResult.stream.tags.put("activityKey", ITPStream.getActivity(dataResult.stream));
                        newDataResult.stream.tags.put("unit", ITPStream.getUnit(dataResult.stream));
                        dataResultMap.put(activityKey, newDataResult);
                    }
                    for (ITData data : dataResult.data) {
                        if (data.trustLevel == ITData.TrustLevel.MANUAL ||
                                data.trustLevel == ITData.TrustLevel.TRUSTED_MANUAL) {
                            newDataResult.data.add(data);
                        }
                    }
                    // Drops the group only when neither this result nor an earlier one added a
                    // value, so no empty activity is returned.
                    if (newDataResult.data.isEmpty()) {
                        dataResultMap.remove(activityKey);
                    } else {
                        Collections.sort(newDataResult.data, new Comparator<ITData>() {
                            @Override
                            public int compare(ITData data1, ITData data2) {
                                // Compares data2 to data1 to get descending time, e.g. timestamps
                                // 10, 30, 20 become 30, 20, 10; sorting after each merge leaves
                                // the group ordered at the end.
                                return Long.valueOf(data2.timestamp).compareTo(data1.timestamp);
                            }
                        });
                    }
                }
            }
        }
        return new ArrayList<>(dataResultMap.values());
    }
}
