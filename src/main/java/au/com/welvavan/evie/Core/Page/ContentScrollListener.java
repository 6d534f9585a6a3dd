package au.com.welvavan.evie.Core.Page;

import android.view.View;

import au.com.welvavan.evie.Views.ScrollLayout;

// the header slides up at half speed and the subheader with the items, until it reaches the status bar cover
class ContentScrollListener implements ScrollLayout.OnScrollListener {

    final ContentHeaderPage owner;
    final int verticalPadding;
    final View headerCover;

    ContentScrollListener(ContentHeaderPage owner, int verticalPadding, View headerCover) {
        this.owner = owner;
        this.verticalPadding = verticalPadding;
        this.headerCover = headerCover;
    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        int limit = Math.max(owner.headerImage.getView().getHeight() - verticalPadding, 1);
        int offset = Math.min(Math.max(y, 0), limit);
        owner.headerImage.setParallaxOffset(offset);
        owner.subheader.setTranslationY(-offset);
        headerCover.setAlpha((float) offset / limit);
    }
}
