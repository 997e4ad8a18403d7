/*
 * Expandable floating action button: a main add button plus a container holding one small button
 * per energy. Each click, whether on the main button, the dim view or an energy button, calls
 * toggleButtons. That call animates the dim view's alpha, the main button's rotation and alpha,
 * and each energy button's alpha with staggered start delays. The animation helpers read
 * mButtonsVisible as their starting state, so the flag is flipped only after all of them have run.
 * Energies are kept sorted in a TreeSet, and each button is tagged with its energy so it can be
 * found again and reported to the listener.
 */
package eu.dalbetix.sdk.internal.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.internal.model.ITPEnergy;
import eu.dalbetix.sdk.model.ITEnergy;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class ITPEnergyFloatingActionButton extends LinearLayout implements View.OnClickListener {
    /**
     * Alpha of the dim view while expanded; it fades from 0 up to this value.
     */
    private static final float DIM_VIEW_ALPHA = 0.9f;
    /**
     * Alpha and rotation in degrees applied to the main button while the energy buttons are shown.
     */
    private static final float MAIN_BUTTON_ALPHA = 0.3f;
    private static final float MAIN_BUTTON_ROTATION = 135.0f;
    /**
     * Extra start delay per button: the n-th button in animation order waits n times 50 ms.
     */
    private static final long ANIM_BUTTONS_DELAY_MS = 50L;
    private static final int ANIM_DURATION_MS = 200;

    private FloatingActionButton mAddButton;
    private ViewGroup mContainer;
    private View mDimView;
    /**
     * TreeSet keeps energies in their natural order, so ITEnergy must be Comparable. Energies that
     * compare equal collapse into one entry and therefore one button.
     */
    private TreeSet<ITEnergy> mEnergies = new TreeSet<>();
    private OnEnergyClickListener mListener;

    /**
     * Current expanded state, read by the animation helpers as their starting point.
     */
    private boolean mButtonsVisible;

    public ITPEnergyFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public ITPEnergyFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ITPEnergyFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ITPEnergyFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr,
                                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The layout is inflated into this view and must contain the container and add button ids
        // looked up below.
        inflate(getContext(), R.layout.itp_energy_fab, this);

        mContainer = (ViewGroup) findViewById(R.id.itp_layout_container);
        mAddButton = (FloatingActionButton) findViewById(R.id.itp_energy_button_add);
        mAddButton.setOnClickListener(this);
    }

    /**
     * Detaches this listener from the previous dim view before adopting the new one. The new view
     * is dereferenced directly, so it must not be null. Its visibility is set to match the current
     * state.
     */
    public void setDimView(View dimView) {
        synchronized (this) {
            if (mDimView != null) {
                mDimView.setOnClickListener(null);
            }
            mDimView = dimView;
            mDimView.setVisibility(mButtonsVisible ? VISIBLE : INVISIBLE);
            mDimView.setOnClickListener(this);
        }
    }

    /**
     * Rebuilds every button from scratch. The loop runs over the sorted set rather than the input
     * list, so buttons follow set order and duplicates are dropped. A null list leaves no buttons.
     */
    public void setEnergies(List<ITEnergy> energies) {
        synchronized (this) {
            removeButtons();
            mEnergies.clear();

            if (energies != null) {
                mEnergies.addAll(energies);
                for (ITEnergy energy : mEnergies) {
                    addButton(energy);
                }
            }
            invalidate();
        }
    }

    public void setListener(OnEnergyClickListener listener) {
        mListener = listener;
    }

    public void toggleButtons() {
        synchronized (this) {
            final boolean visible = !mButtonsVisible;
            fadeDimView(visible);
            rotateMainButton(visible);
            setButtonsVisible(visible);
            // Must come after the three animation calls, because each of them reads the old value
            // as its start state.
            mButtonsVisible = visible;
        }
    }

    private void removeButtons() {
        synchronized (this) {
            // The energy buttons live in the container, which holds nothing else.
            mContainer.removeAllViews();
        }
    }

    /**
     * Each button's tag is its energy; setButtonsVisible finds it by that tag, and onClick reports
     * it to the listener. Collapsed buttons are GONE so they take no space.
     */
    private void addButton(ITEnergy energy) {
        synchronized (this) {
            FloatingActionButton button = new FloatingActionButton(getContext());
            button.setBackgroundTintList(
                    ColorStateList.valueOf(ITPEnergy.getColor(getContext(), energy)));
            button.setImageResource(ITPEnergy.getIconResource(getContext(), energy));
            button.setOnClickListener(this);
            button.setVisibility(mButtonsVisible ? VISIBLE : GONE);
            button.setTag(energy);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.itp_fab_gap);
            // Inserting at index 0 places each new button before the earlier ones. For energies A
            // < B < C, the container ends up holding C, B, A.
            mContainer.addView(button, 0, layoutParams);
        }
    }

    /**
     * Visibility changes at the animation edges: the view becomes VISIBLE when a fade-in starts,
     * so the fade can be seen, and INVISIBLE only after a fade-out ends.
     */
    private void fadeDimView(final boolean visible) {
        synchronized (this) {
            if (mDimView != null) {
                float alphaStart = mButtonsVisible ? DIM_VIEW_ALPHA : 0.0f;
                float alphaEnd = visible ? DIM_VIEW_ALPHA : 0.0f;
                ObjectAnimator dimAnim = ObjectAnimator.ofFloat(mDimView, ALPHA, alphaStart,
                        alphaEnd);
                dimAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!visible) {
                            mDimView.setVisibility(INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (visible) {
                            mDimView.setVisibility(VISIBLE);
                        }
                    }
                });
                dimAnim.setDuration(ANIM_DURATION_MS);
                dimAnim.start();
            }
        }
    }

    /**
     * Expanding animates the main button from 0 to 135 degrees and alpha 1 to 0.3. Collapsing
     * animates the reverse.
     */
    private void rotateMainButton(boolean rotate) {
        synchronized (this) {
            float rotationStart = mButtonsVisible ? MAIN_BUTTON_ROTATION : 0.0f;
            float rotationEnd = rotate ? MAIN_BUTTON_ROTATION : 0.0f;
            float alphaStart = mButtonsVisible ? MAIN_BUTTON_ALPHA : 1.0f;
            float alphaEnd = rotate ? MAIN_BUTTON_ALPHA : 1.0f;
            PropertyValuesHolder rotateProperty = PropertyValuesHolder.ofFloat(ROTATION,
                    rotationStart, rotationEnd);
            PropertyValuesHolder alphaProperty = PropertyValuesHolder
                    .ofFloat(ALPHA, alphaStart, alphaEnd);
            ObjectAnimator rotateAnim = ObjectAnimator
                    .ofPropertyValuesHolder(mAddButton, rotateProperty, alphaProperty);
            rotateAnim.setDuration(ANIM_DURATION_MS);
            rotateAnim.start();
        }
    }

    /**
     * Showing walks energies in ascending order and hiding walks them in descending order. For A <
     * B < C, showing starts A at 0 ms, B at 50 ms and C at 100 ms, and hiding starts C at 0 ms, B
     * at 50 ms and A at 100 ms.
     */
    private void setButtonsVisible(boolean visible) {
        synchronized (this) {
            Iterator<ITEnergy> iterator = visible ? mEnergies.iterator()
                    : mEnergies.descendingIterator();
            int index = 0;
            while (iterator.hasNext()) {
                ITEnergy energy = iterator.next();
                // findViewWithTag searches this view's hierarchy by tag. The delay index advances
                // only when a button is actually found.
                View button = findViewWithTag(energy);
                if (button instanceof FloatingActionButton) {
                    long animDelay = ANIM_BUTTONS_DELAY_MS * index;
                    setButtonVisible((FloatingActionButton) button, visible, animDelay);
                    index++;
                }
            }
        }
    }

    /**
     * Alpha runs 0 to 1 when showing and 1 to 0 when hiding. The button is made VISIBLE as the
     * fade-in starts and GONE once the fade-out ends.
     */
    private void setButtonVisible(final FloatingActionButton button, final boolean visible,
                                  long delayMs) {
        synchronized (this) {
            float alphaStart = mButtonsVisible ? 1.0f : 0.0f;
            float alphaEnd = visible ? 1.0f : 0.0f;
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(button, ALPHA, alphaStart, alphaEnd);
            alphaAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!visible) {
                        button.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (visible) {
                        button.setVisibility(VISIBLE);
                    }
                }
            });
            alphaAnim.setDuration(ANIM_DURATION_MS);
            alphaAnim.setStartDelay(delayMs);
            alphaAnim.start();
        }
    }

    /**
     * Every click toggles first. Only a view whose tag is an ITEnergy is also reported, so clicks
     * on the main button or the dim view just toggle.
     */
    @Override
    public void onClick(View v) {
        toggleButtons();
        Object tag = v.getTag();
        if (tag instanceof ITEnergy && mListener != null) {
            mListener.onEnergyClick((ITEnergy) tag);
        }
    }

    public interface OnEnergyClickListener {
        void onEnergyClick(ITEnergy energy);
    }
}
