/*
 * TextView styled as a tag. Every constructor calls init after the superclass constructor, so its
 * padding, background drawable, single-line ellipsizing and accent text colour replace the values
 * given by XML attributes or styles.
 */
package eu.dalbetix.sdk.internal.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import eu.dalbetix.sdk.internal.R;

/**
 * A {@link android.widget.TextView} that uses tag styles.
 */
public class ITPTagTextView extends TextView {
    /**
     * The four-argument superclass constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ITPTagTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    public ITPTagTextView(Context context) {
        super(context);
        init();
    }

    public ITPTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ITPTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int horizontalPadding = (int) getContext().getResources()
                .getDimension(R.dimen.itp_tag_text_view_horizontal_padding);
        int verticalPadding = (int) getContext().getResources()
                .getDimension(R.dimen.itp_tag_text_view_vertical_padding);
        // Resource dimensions come back as float pixels and are truncated to whole pixels by the
        // int cast.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        setBackgroundResource(R.drawable.itp_tag_background);
        setEllipsize(TextUtils.TruncateAt.END);
        // Together with END ellipsizing, this keeps long tag text on one line, cut off with an
        // ellipsis.
        setSingleLine();
        setTextColor(ContextCompat.getColor(getContext(), R.color.accent));
    }
}
