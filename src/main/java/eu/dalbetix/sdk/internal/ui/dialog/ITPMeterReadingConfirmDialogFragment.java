/*
 * Shows a confirmation dialog for a new meter index. newInstance stores the values in the
 * fragment's arguments Bundle, onCreate copies them into fields, and onCreateDialog computes the
 * consumption since the last reading and shows it next to the date of that reading. The confirm
 * button appears only when the consumption is zero or positive, and pressing it passes the new
 * index to the listener. The listener is held in a plain field rather than in the arguments, so a
 * fragment the system re-creates has no listener until setListener is called again.
 */
package eu.dalbetix.sdk.internal.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.dalbetix.sdk.internal.R;
import eu.dalbetix.sdk.internal.model.ITPTags;

public class ITPMeterReadingConfirmDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {
    /**
     * Bundle keys for the four values that newInstance writes and onCreate reads back; both sides
     * must use the same key.
     */
    private static final String ARG_LAST_INDEX_TIMESTAMP = "ARG_LAST_INDEX_TIMESTAMP";
    private static final String ARG_LAST_INDEX_VALUE = "ARG_LAST_INDEX_VALUE";
    private static final String ARG_NEW_INDEX_VALUE = "ARG_NEW_INDEX_VALUE";
    private static final String ARG_UNIT_TAG = "ARG_UNIT_TAG";
    public static final String TAG = "MeterReadingConfirmDialogFragment";

    private long mLastIndexTimestamp;
    private double mLastIndexValue;
    private OnNewIndexConfirmListener mListener;
    private double mNewIndexValue;
    private String mUnitTag;

    /**
     * The values go into the arguments rather than into fields so that they survive the framework
     * re-creating the fragment through its no-argument constructor.
     */
    public static ITPMeterReadingConfirmDialogFragment newInstance(long lastIndexTimestamp,
            double lastIndexValue, double newIndexValue, String unitTag) {
        ITPMeterReadingConfirmDialogFragment fragment = new ITPMeterReadingConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_LAST_INDEX_TIMESTAMP, lastIndexTimestamp);
        args.putDouble(ARG_LAST_INDEX_VALUE, lastIndexValue);
        args.putDouble(ARG_NEW_INDEX_VALUE, newIndexValue);
        args.putString(ARG_UNIT_TAG, unitTag);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnNewIndexConfirmListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the fields keep their defaults: timestamp 0, both index values 0.0
        // and a null unit tag.
        if (getArguments() != null) {
            mLastIndexTimestamp = getArguments().getLong(ARG_LAST_INDEX_TIMESTAMP);
            mLastIndexValue = getArguments().getDouble(ARG_LAST_INDEX_VALUE);
            mNewIndexValue = getArguments().getDouble(ARG_NEW_INDEX_VALUE);
            // Bundle.getString with a default returns "" both when the key is absent and when
            // newInstance stored a null unit tag.
            mUnitTag = getArguments().getString(ARG_UNIT_TAG, "");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.itp_dialog_confirm_new_index, null);

        TextView consTextView = (TextView) view.findViewById(R.id.itp_text_cons_value);
        TextView lastDateTextView = (TextView) view.findViewById(R.id.itp_text_last_date);

        // With a last index of 1200.5 and a new index of 1250, consumption is 49.5 and is drawn in
        // the primary colour. With a new index of 1100, it is -100.5, drawn in red, and no confirm
        // button is added.
        double consValue = mNewIndexValue - mLastIndexValue;
        String unit = ITPTags.getShortLabel(getContext(), mUnitTag);
        consTextView.setText(getString(R.string.meter_reading_confirm_cons_value, consValue, unit));
        consTextView.setTextColor(ContextCompat.getColor(getContext(),
                consValue >= 0 ? R.color.primary : R.color.material_red));
        // The last reading's millisecond timestamp is shown with weekday, date and time but
        // without the year.
        lastDateTextView.setText(getString(R.string.meter_reading_confirm_since_value,
                DateUtils.formatDateTime(getContext(), mLastIndexTimestamp,
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                                | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE)));

        // The cancel button has a null listener, so it only dismisses the dialog and never reaches
        // onClick.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(),
                R.style.IntentTheme_Dialog_Alert)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null);

        // A negative consumption leaves the user only the cancel button, so such an index cannot
        // be confirmed from this dialog.
        if (consValue >= 0) {
            alertDialogBuilder.setPositiveButton(R.string.meter_reading_confirm, this);
        }

        return alertDialogBuilder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is acted on, and nothing happens when no listener has been set.
        if (mListener != null && which == DialogInterface.BUTTON_POSITIVE) {
            mListener.onNewIndexConfirmed(mNewIndexValue);
        }
    }

    public interface OnNewIndexConfirmListener {
        void onNewIndexConfirmed(double newIndexValue);
    }
}
