package au.com.welvavan.evie.Core.base;

import android.view.View;

class ActionClickListener2Factory implements View.OnClickListener {

    final BaseLayoutFragment screen;

    ActionClickListener2Factory(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof Integer) {
            screen.handleAction((Integer) view.getTag());
        }
    }
}
