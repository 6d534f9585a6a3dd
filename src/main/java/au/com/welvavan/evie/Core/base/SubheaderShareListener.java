/*
 * Long-pressing the subheader starts sharing the page. Returning true consumes the press, so no
 * click follows.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

class SubheaderShareListener implements View.OnLongClickListener {

    final BaseContentPage screen;

    SubheaderShareListener(BaseContentPage screen) {
        this.screen = screen;
    }

    @Override
    public boolean onLongClick(View view) {
        screen.onShare();
        return true;
    }
}
