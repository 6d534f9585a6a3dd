package au.com.welvavan.evie.Core.base;

import android.widget.AbsListView;

/**
 * Attached only on tablets, where headerSpacer is set. It also dereferences subheader, so the page
 * must have one.
 */
class ParallaxScrollListener implements AbsListView.OnScrollListener {

    final FilterableListFragment owner;

    ParallaxScrollListener(final FilterableListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int overlaySize = 0;
        if (owner.headerOverlay == null) {
            overlaySize = 0;
        } else {
            overlaySize = owner.headerOverlay.getHeight();
        }
        if (firstVisibleItem == 0) {

            // Scrolling while header is visible
            int marginOffset = -owner.headerSpacer.getTop();
            owner.headerImage.setParallaxOffset(marginOffset);
            if (overlaySize > 0) {
                // The overlay becomes fully opaque once the scroll reaches headerHeight minus
                // overlaySize. For example, 300 - 72 = 228 px.
                float alpha = marginOffset / (owner.headerHeight - overlaySize);
                owner.headerOverlay.setAlpha(alpha);
            }

            // Move subheader
            if (marginOffset >= owner.headerImage.getView().getHeight() - overlaySize) {
                // Constrain so the subheader never moves beyond the navigation bar
                owner.subheader.setTranslationY(0 - owner.headerImage.getView().getHeight() + overlaySize);
            } else {
                owner.subheader.setTranslationY(owner.headerSpacer.getTop());
            }

            // Hide the scrollbar while the header is visible
            owner.listView.setVerticalScrollBarEnabled(false);

        } else {

            // No header image at the top of the screen
            owner.headerImage.setParallaxOffset(owner.headerImage.getView().getHeight());

            // Default scrollbar
            owner.listView.setVerticalScrollBarEnabled(true);

            // Move subheader offscreen
            owner.subheader.setTranslationY(0 - owner.headerImage.getView().getHeight() + overlaySize);

            // Show navigation bar backing
            if (owner.headerOverlay != null) {
                owner.headerOverlay.setAlpha(1);
            }
        }
    }
}
