/*
 * Click handler that opens the String URL held in the clicked view's tag; a non-String tag or any
 * failure to open it is silently ignored.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

import au.com.welvavan.evie.Models.BrowserUtils;

class ShareTagListener implements View.OnClickListener {

    final BaseLayoutFragment screen;

    ShareTagListener(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        try {
            BrowserUtils.openUrl(screen.getActivity(), (String) v.getTag());
        } catch (Exception ignored) {
        }
    }
}
