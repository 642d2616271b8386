/*
 * Stand-in for com.meetme.android.horizontallistview.HorizontalListView (the MeetMe
 * HorizontalListView library, which this build does not take). A small working replacement with
 * only what the app uses: it shows one view per adapter item, side by side, in a horizontally
 * scrolling row, and rebuilds the row whenever the adapter's data changes. Views are not
 * recycled beyond reusing the row's own children as convert views.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Unlike the library's view, which is an AdapterView, this one extends HorizontalScrollView, so it
 * has no item click listener, selection or getAdapter.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout mItems;
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItems, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the adapter's items (null shows none) and follows its later changes.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mItems.removeAllViews();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    /**
     * One child per item, in adapter order. With a single view type the child already at a
     * position is handed to getView as its convert view.
     */
    private void rebuild() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        boolean reuse = mAdapter != null && mAdapter.getViewTypeCount() == 1;
        for (int i = 0; i < count; i++) {
            View old = i < mItems.getChildCount() ? mItems.getChildAt(i) : null;
            View view = mAdapter.getView(i, reuse ? old : null, mItems);
            if (view != old) {
                if (old != null) {
                    mItems.removeViewAt(i);
                }
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                mItems.addView(view, i);
            }
        }
        while (mItems.getChildCount() > count) {
            mItems.removeViewAt(count);
        }
    }
}
