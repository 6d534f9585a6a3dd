/*
 * Frame layout that slides between open and closed. open puts it back at its normal place and
 * shows it; close moves it down by its own height and hides it. Subclasses extend setupView, which
 * runs after inflation.
 */
package au.com.welvavan.evie.Views.Floorplan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FloorplanPanel extends FrameLayout {
    public static final int CLOSED = 0;
    public static final int OPEN = 1;

    public FloorplanPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupView();
    }

    protected void setupView() {
        setClickable(true);
    }

    public void open() {
        onPositionChanged(0, OPEN);
    }

    public void close() {
        // getHeight is 0 before the first layout, so an early close moves nothing but still hides
        // the panel.
        onPositionChanged(getHeight(), CLOSED);
    }

    public void onPositionChanged(int y, int position) {
        setTranslationY(position == OPEN ? 0 : y);
        setVisibility(position == OPEN ? VISIBLE : GONE);
    }
}
