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
        screen.offset++;
        if (screen.offset == 3) {
            screen.offset = 0;
            screen.hideContentForSafety(icon);
        }
    }
}
