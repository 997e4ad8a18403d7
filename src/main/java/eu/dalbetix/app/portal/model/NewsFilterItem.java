/*
 * Toggleable filter entry for one news type, with icon and label looked up through Resources and a
 * selection flag held only by the item, false at first.
 */
package eu.dalbetix.app.portal.model;

import android.content.Context;

import eu.dalbetix.app.portal.ui.util.Resources;
import eu.dalbetix.sdk.internal.model.ITPToggleItem;
import eu.dalbetix.sdk.model.ITNews;

import java.util.ArrayList;
import java.util.List;

public class NewsFilterItem implements ITPToggleItem {

    public ITNews.Type type;

    private boolean mSelected;

    public NewsFilterItem(ITNews.Type type) {
        this.type = type;
    }

    /**
     * Builds one unselected item per news type in enum order, leaving out UNKNOWN so it is never
     * offered as a filter.
     */
    public static List<NewsFilterItem> fromNewsTypes() {
        List<NewsFilterItem> newsFilterItems = new ArrayList<>();
        for (ITNews.Type t : ITNews.Type.values()) {
            if (t != ITNews.Type.UNKNOWN) {
                newsFilterItems.add(new NewsFilterItem(t));
            }
        }
        return newsFilterItems;
    }

    @Override
    public int getIconResource(Context context) {
        return Resources.getNewsIconResource(context, type);
    }

    @Override
    public String getLabel(Context context) {
        return Resources.getNewsLabel(context, type);
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
