/*
 * Before each draw, sizes the list's header spacer to the header image height plus any subheader
 * height, and stores the image height in owner.headerHeight. Example: 300 px plus 48 px gives a
 * 348 px spacer. It skips search mode and a missing header, and always returns true so drawing
 * goes on.
 */
package au.com.welvavan.evie.Core.base;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class HeaderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final FilterableListFragment owner;

    HeaderPreDrawListener(FilterableListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        if (owner.inSearch || owner.headerImage == null) {
            return true;
        }
        // The spacer keeps the first row below the header image and the subheader
        int headerHeight = owner.headerImage.getView().getHeight();
        int height = headerHeight + (owner.subheader == null ? 0 : owner.subheader.getHeight());
        owner.headerHeight = headerHeight;
        ViewGroup.LayoutParams params = owner.headerSpacer.getLayoutParams();
        // Setting params only on a change avoids requesting a new layout on every frame.
        if (params.height != height) {
            params.height = height;
            owner.headerSpacer.setLayoutParams(params);
        }
        return true;
    }
}
