package com.raltetix.rs.activity.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that passes its scroll callbacks on to one optional listener, and reports a layout
 * that leaves nothing more to scroll down as the end of the scroll.
 */
public class RSScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onScrollEnd(boolean changed, int l, int t, int r, int b);
    }

    /**
     * Holds at most one listener. Setting null stops the callbacks.
     */
    private ScrollListener scrollListener;

    public RSScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The listener is called after the superclass, so it sees the completed layout or scroll
        // position.
        super.onLayout(changed, l, t, r, b);

        // Content that fits, or is already scrolled to the bottom, has been read to its end.
        if (scrollListener != null && !canScrollVertically(1))
            scrollListener.onScrollEnd(changed, l, t, r, b);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null)
            scrollListener.onScrollChanged(l, t, oldl, oldt);
    }
}
