/*
 * Lays out a vertical-only grid in which ordinary items take one column each, while an optional
 * leading header row and a trailing footer row take the whole width; the footer's position is
 * worked out from the item count given at construction.
 */
package com.teltaro.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {

    /**
     * Kept in a field so the span lookup can return the full row width.
     */
    private int spanCount;
    private boolean hasHeader = false;
    private boolean hasFooter = false;

    public MyGridLayoutManager(Context context, int spanCount, final int dataCount) {
        super(context, spanCount);
        this.spanCount = spanCount;
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 10 items the footer sits at 10, or at 11 when a header takes position 0.
                int footerIndex = dataCount;
                if (hasHeader) {
                    footerIndex++;
                }

                // Header and footer rows take the full width
                if ((position == 0 && hasHeader) || (position == footerIndex && hasFooter)) {
                    return MyGridLayoutManager.this.spanCount;
                }
                return 1;
            }
        });
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

}
