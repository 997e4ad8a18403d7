/*
 * Feeds a ViewPager with one centered ImageView per page, drawn either from an array of Drawables
 * or from an array of app resource ids. Which source is active depends on mDrawables: non-null
 * means drawables, and null means the ids array is read instead. Each constructor and setter
 * leaves exactly one source active. getCount and instantiateItem branch on the same null test, so
 * the page count and the images come from the same array.
 */
package eu.dalbetix.sdk.internal.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;

/**
 * {@link android.support.v4.view.PagerAdapter} that displays images from their app
 * resource id or a {@link Drawable}.
 */
public class ITPImagePagerAdapter extends PagerAdapter {

    private Context  mContext;
    /**
     * Read only while mDrawables is null.
     */
    private int[]    mDrawablesIds;
    private Drawable[] mDrawables;

    public ITPImagePagerAdapter(Context context) {
        super();

        mContext = context;
        // Starts in drawable mode with an empty array, so getCount returns 0 until a source is
        // given.
        mDrawables = new Drawable[0];
   }

    public ITPImagePagerAdapter(Context context, int... drawablesIds) {
        this(context);

        if (drawablesIds == null) {
            mDrawables = new Drawable[0];
        } else {
            // Nulling the drawables switches getCount and instantiateItem to the ids, and the copy
            // keeps later edits to the caller's array from changing the pages.
            mDrawables = null;
            mDrawablesIds = Arrays.copyOf(drawablesIds, drawablesIds.length);
        }
    }

    public ITPImagePagerAdapter(Context context, Drawable... drawables) {
        this(context);

        if (drawables == null) {
            mDrawables = new Drawable[0];
        } else {
            mDrawables = Arrays.copyOf(drawables, drawables.length);
        }
    }

    public void setDrawables(int... drawablesIds) {
        if (drawablesIds == null) {
            mDrawablesIds = null;
            // Null ids fall back to an empty drawable array, so getCount returns 0 instead of
            // reading the null ids array.
            mDrawables = new Drawable[0];
        } else {
            mDrawables = null;
            mDrawablesIds = Arrays.copyOf(drawablesIds, drawablesIds.length);
        }

        // Makes an attached pager ask getCount again and rebuild its pages for the new source.
        notifyDataSetChanged();
    }

    public void setDrawables(Drawable... drawables) {
        mDrawablesIds = null;
        if (drawables == null) {
            mDrawables = new Drawable[0];
        } else {
            mDrawables = Arrays.copyOf(drawables, drawables.length);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mDrawables != null) ? mDrawables.length : mDrawablesIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so comparing identities is
        // enough.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        if (mDrawables != null) {
            image.setImageDrawable(mDrawables[position]);
        } else {
            image.setImageResource(mDrawablesIds[position]);
        }
        container.addView(image, 0);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem added and returned as this page's key.
        container.removeView((ImageView) object);
    }

}
