package au.com.welvavan.evie.Core.Page;

import android.view.ViewTreeObserver;

// the scrolled items start below the header and subheader, which show through the clear top of the list
class ContentPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final ContentHeaderPage owner;

    ContentPreDrawListener(ContentHeaderPage owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreDraw() {
        int top = owner.headerImage.getView().getHeight() + owner.subheader.getHeight();
        if (owner.contentLayout.getPaddingTop() != top) {
            owner.contentLayout.setBackgroundColor(0);
            owner.contentLayout.setPadding(0, top, 0, 0);
        }
        return true;
    }
}
