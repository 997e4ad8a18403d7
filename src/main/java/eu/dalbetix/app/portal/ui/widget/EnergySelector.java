/*
 * Shows one icon per energy type in a row and keeps one of them highlighted. setEnergies rebuilds
 * the children, each tagged with its energy, and picks an initial one by calling onClick, which
 * restyles every child and records the choice before telling the listener. Register the listener
 * before setEnergies if the initial selection should be reported too.
 */
package eu.dalbetix.app.portal.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.dalbetix.app.portal.R;
import eu.dalbetix.sdk.internal.model.ITPEnergy;
import eu.dalbetix.sdk.model.ITEnergy;

import java.util.List;

/**
 * Class implementing an energy type selector
 */
public class EnergySelector extends LinearLayout implements View.OnClickListener {

    private EnergySelectionListener mListener;
    /**
     * Stays UNKNOWN until the first selection; an empty list passed to setEnergies leaves the
     * previous value in place.
     */
    private ITEnergy                mSelectedEnergy = ITEnergy.UNKNOWN;

    public EnergySelector(Context context) {
        super(context);
    }

    public EnergySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnergySelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Initializes the energy selector with the list of energy types
     *
     * @param energies the energy types list
     * @param selectedIndex the index of the initially selected energy type
     */
    public void setEnergies(List<ITEnergy> energies, int selectedIndex) {
        // Clears earlier icons so a second call replaces the row instead of appending to it.
        removeAllViews();

        // getDimension returns pixels as a float, truncated here to whole pixels.
        int size = (int) getContext().getResources().getDimension(R.dimen.energy_selector_size);
        int margin = (int) getContext().getResources().getDimension(R.dimen.energy_selector_margin);
        int padding = (int) getContext().getResources().getDimension(R.dimen.energy_selector_padding);

        for (int i = 0; i < energies.size(); i++) {
            ITEnergy energy = energies.get(i);
            ImageView energyView = new ImageView(getContext());
            energyView.setPadding(padding, padding, padding, padding);
            // The tag is how onClick later learns which energy a view stands for.
            energyView.setTag(energy);
            energyView.setOnClickListener(this);
            LayoutParams layoutParams = new LayoutParams(size, size);
            layoutParams.setMargins(margin, margin, margin, margin);
            addView(energyView, layoutParams);
        }

        // An out-of-range index selects the first icon, so a selection is applied and the
        // listener is notified during setup, unless the list is empty.
        if (selectedIndex >= 0 && selectedIndex < getChildCount()) {
            onClick(getChildAt(selectedIndex));
        } else if (getChildCount() > 0) {
            onClick(getChildAt(0));
        }
    }

    @Override
    public void onClick(View clickedView) {
        // Every child is restyled on each click, not only the old and new selection, so no earlier
        // highlight is left behind.
        for (int i = 0; i < getChildCount(); i++) {
            ImageView energyView = (ImageView) getChildAt(i);
            ITEnergy energy = (ITEnergy) energyView.getTag();
            int energyColor = ITPEnergy.getColor(getContext(), energy);
            int energyIcon = ITPEnergy.getIconResource(getContext(), energy);
            // mutate gives this view its own drawable state, so the color filters set below do not
            // leak to other users of the same resource.
            Drawable energyIconDrawable = ContextCompat.getDrawable(getContext(), energyIcon)
                    .mutate();
            Drawable energyBgDrawable;

            // Unselected icons keep the energy color on a circle background; the selected one
            // turns white on a background that carries the energy color, which is applied below
            // for both cases.
            if (clickedView != energyView) {
                energyBgDrawable = ContextCompat.getDrawable(getContext(),
                        R.drawable.itp_bg_icon_white_circle).mutate();
                energyIconDrawable.setColorFilter(energyColor, PorterDuff.Mode.MULTIPLY);
            } else {
                energyBgDrawable = ContextCompat.getDrawable(getContext(),
                        R.drawable.itp_bg_icon_white).mutate();
                energyIconDrawable.setColorFilter(ContextCompat.getColor(getContext(),
                        android.R.color.white), PorterDuff.Mode.MULTIPLY);
            }

            energyBgDrawable.setColorFilter(energyColor, PorterDuff.Mode.MULTIPLY);

            energyView.setBackgroundDrawable(energyBgDrawable);
            energyView.setImageDrawable(energyIconDrawable);
        }

        mSelectedEnergy = (ITEnergy) clickedView.getTag();

        // The listener is optional and is called again even if the same icon is clicked twice.
        if (mListener != null) {
            mListener.onEnergySelected(mSelectedEnergy);
        }
    }

    /**
     * Sets the listener for energy type changes
     */
    public void setEnergyChangedListener(EnergySelectionListener listener) {
        mListener = listener;
    }

    /**
     * Returns the currently selected energy type
     */
    public ITEnergy getSelectedEnergy() {
        return mSelectedEnergy;
    }

    public interface EnergySelectionListener {

        void onEnergySelected(ITEnergy energy);

    }

}
