/*
 * Builds vertical, full-width, wrap-height rows and adds them directly to a parent.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class LayoutFactory {

    private LayoutFactory() {
    }

    // a vertical row added to the parent, with the default 16/8 dp margins
    public static LinearLayout createRow(Context context, ViewGroup parent) {
        // Only the top margin is set, at half of 16 dp in pixels with integer division; the other
        // sides are 0.
        int margin = DeviceUtils.dpToPx(16, context);
        return createRow(context, parent, new int[]{0, margin / 2, 0, 0});
    }

    /**
     * The margins array is left, top, right, bottom in pixels and must have at least four entries.
     * The row is already added to the parent, so adding it again throws.
     */
    public static LinearLayout createRow(Context context, ViewGroup parent, int[] margins) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        row.setLayoutParams(params);
        parent.addView(row);
        return row;
    }
}
