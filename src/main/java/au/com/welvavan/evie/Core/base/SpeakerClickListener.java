/*
 * Click handler that calls openItem with 26 and the Integer id stored in the clicked view's tag.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

class SpeakerClickListener implements View.OnClickListener {

    final BaseLayoutFragment screen;

    SpeakerClickListener(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.openItem(26, (Integer) view.getTag(), null);
    }
}
