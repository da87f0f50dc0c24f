/*
 * Item decoration that gives every RecyclerView cell the same margin on all four sides. The margin
 * is converted once from dp to pixels in the constructor.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Keeps the given number of dp between neighbouring cells: half of it on each side of a cell.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public SpacingDecoration(Context context, float spacingDp) {
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
        // For example, 4 dp at density 2 gives 8 px, so each side gets 4 px. Two neighbours then
        // sit 8 px apart, while the outer edges get only 4. For an odd total such as 7 px, 3.5
        // rounds to 4.
        this.halfSpacing = Math.round(spacing / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
