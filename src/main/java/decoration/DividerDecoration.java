/*
 * getItemOffsets reserves the drawable's intrinsic height under each row that gets a divider, and
 * onDraw paints the drawable into that gap across the row's width. Both use hasDivider, so the
 * space and the painting always agree.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable below each row of a list; below the last row too when afterLast is set.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean afterLast;

    public DividerDecoration(Context context, int drawableRes, boolean afterLast) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.afterLast = afterLast;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        // With afterLast false, a list of 5 gives rows 0 to 3 a divider and skips row 4. A child
        // that reports NO_POSITION (-1) still passes the test.
        return afterLast || parent.getChildAdapterPosition(child) < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = hasDivider(view, parent) ? divider.getIntrinsicHeight() : 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so dividers are drawn just for rows that are on
        // screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
                divider.draw(canvas);
            }
        }
    }
}
