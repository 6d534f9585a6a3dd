/*
 * Click handler that calls openItem with 550 and the Integer id stored in the clicked view's tag;
 * a tag of any other type fails the cast.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

class InteractiveSessionClickListener implements View.OnClickListener {

    final BaseLayoutFragment screen;

    InteractiveSessionClickListener(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.openItem(550, (Integer) view.getTag(), null);
    }
}
