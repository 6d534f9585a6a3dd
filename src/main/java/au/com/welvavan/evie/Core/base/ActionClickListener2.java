package au.com.welvavan.evie.Core.base;

import android.view.View;

class ActionClickListener2 implements View.OnClickListener {

    final BaseLayoutFragment screen;

    ActionClickListener2(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.openItem(26, (Integer) view.getTag(), null);
    }
}
