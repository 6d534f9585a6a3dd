/*
 * Passes each scroll change, with old and new offsets, to one optional listener. A new listener
 * replaces the old one, and null stops the reporting.
 */
package au.com.welvavan.evie.Views;

import android.content.Context;
import android.widget.ScrollView;

// a scroll view that reports where it has scrolled to
public class ScrollLayout extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private OnScrollListener listener;

    public ScrollLayout(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Calls the superclass first, so ScrollView has finished its own handling before the
        // listener sees the change.
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) {
            listener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
