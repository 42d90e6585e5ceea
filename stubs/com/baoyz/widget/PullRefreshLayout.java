/*
 * A small stand-in written for this project for the PullRefreshLayout library, which no registry
 * here serves. Only the members that the app calls; the pull itself is the support library's
 * SwipeRefreshLayout.
 */
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout: a pull shows its spinner and calls the listener given to
 * setOnRefreshListener; setRefreshing shows or hides the spinner.
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public static final int STYLE_MATERIAL = 0;

    /**
     * The library's class extends ViewGroup and draws its own refresh styles; here all pulling and
     * spinner drawing is SwipeRefreshLayout's.
     */
    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The material spinner is the only style here, so the style is not kept.
     */
    public void setRefreshStyle(int style) {
    }

    /**
     * A SwipeRefreshLayout listener, so the inherited setOnRefreshListener takes it and a pull
     * calls its onRefresh.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }
}
