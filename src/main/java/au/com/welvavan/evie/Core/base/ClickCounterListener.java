/*
 * Header tap handler that counts taps in the fragment's shared headerTapCount; on every third tap
 * it resets the count to 0 and hides content behind the given icon.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;
import android.widget.ImageView;

class ClickCounterListener implements View.OnClickListener {

    final BaseLayoutFragment screen;
    final ImageView icon;

    ClickCounterListener(BaseLayoutFragment screen, ImageView icon) {
        this.screen = screen;
        this.icon = icon;
    }

    @Override
    public void onClick(View view) {
        screen.headerTapCount++;
        if (screen.headerTapCount == 3) {
            screen.headerTapCount = 0;
            screen.hideContentForSafety(icon);
        }
    }
}
