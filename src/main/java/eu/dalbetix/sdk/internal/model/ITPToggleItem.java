/*
 * Contract for a selectable item that supplies a label and icon from a Context.
 */
package eu.dalbetix.sdk.internal.model;

import android.content.Context;

public interface ITPToggleItem {
    String getLabel(Context context);

    int getIconResource(Context context);

    boolean isSelected();

    void setSelected(boolean selected);
}
