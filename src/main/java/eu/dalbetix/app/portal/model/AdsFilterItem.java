/*
 * Toggleable filter entry for one classified-ad category: the icon comes from the category key
 * through Resources, the label from the category itself, and the selection flag lives only in the
 * item, false at first.
 */
package eu.dalbetix.app.portal.model;

import android.content.Context;

import eu.dalbetix.app.portal.ui.util.Resources;
import eu.dalbetix.sdk.internal.model.ITPToggleItem;
import eu.dalbetix.sdk.model.ITClassifiedAdCategory;

import java.util.ArrayList;
import java.util.List;

public class AdsFilterItem implements ITPToggleItem {

    public ITClassifiedAdCategory category;

    private boolean mSelected;

    public AdsFilterItem(ITClassifiedAdCategory category) {
        this.category = category;
    }

    /**
     * Makes one unselected item per category in the list's order; an empty list gives an empty
     * result.
     */
    public static List<AdsFilterItem> fromAdCategories(List<ITClassifiedAdCategory> categories) {
        List<AdsFilterItem> filterItems = new ArrayList<>();
        for (ITClassifiedAdCategory category : categories) {
            filterItems.add(new AdsFilterItem(category));
        }
        return filterItems;
    }

    @Override
    public int getIconResource(Context context) {
        return Resources.getAdCategoryIconResource(context, category.key);
    }

    @Override
    public String getLabel(Context context) {
        return category.getLabel();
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
