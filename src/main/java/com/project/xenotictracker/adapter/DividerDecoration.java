/*
 * Draws a horizontal divider drawable under every attached child of a RecyclerView. Each divider
 * spans the list's width inside its left and right padding. Its top sits at the child's bottom
 * plus the bottom margin, and its height is the drawable's intrinsic height.
 */
package com.project.xenotictracker.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.project.xenotictracker.R;

public class DividerDecoration extends RecyclerView.ItemDecoration{
    private Drawable mDivider;

    public DividerDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only children currently attached to the RecyclerView are visited, so off-screen items
        // get no divider until they are laid out.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Starting below the bottom margin keeps the divider out of the child's own area; a
            // drawable with no intrinsic height (-1) gives a bottom above the top.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
