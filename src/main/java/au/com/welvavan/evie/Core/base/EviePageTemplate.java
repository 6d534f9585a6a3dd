/*
 * Base for template pages driven by a Session item that can also sit embedded inside another view.
 * setEmbedded puts the page into preview mode: animation is turned off, hasHeader reports true and
 * the default subheader is skipped. buildContent fills pageInfo with the template id and
 * navigation bar height before the view is built, then applies any id given through setViewId.
 * Several overrides forward to a protected method that a subclass can replace, such as
 * loadHeaderImage to addBanner and addDefaultSubheader to setupContent.
 */
package au.com.welvavan.evie.Core.base;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.content.Session;

import za.co.Pridwinprep.pridwinprep.R;

public abstract class EviePageTemplate extends BaseLayoutFragment {

    /**
     * Filled in buildContent before createView runs, so building code can read templateId and the
     * navigation bar height from it.
     */
    public final PageInfo pageInfo = new PageInfo();
    protected boolean animateLayout = true;
    private boolean embedded;
    private int viewId;

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void setEmbedded() {
        embedded = true;
        // Clearing animateOnLoad as well stops the load animation, in addition to canAnimate
        // returning false in preview mode.
        animateOnLoad = false;
    }

    public abstract void setReferenceItem(Session item);

    @Override
    public void applyArguments(Object args) {
        if (args instanceof Session) {
            setReferenceItem((Session) args);
        } else {
            super.applyArguments(args);
        }
    }

    protected boolean isPreviewMode() {
        return embedded;
    }

    protected boolean shouldKeepAlive() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!shouldKeepAlive()) {
            rootView = null;
        }
    }

    @Override
    protected View buildContent(LayoutInflater inflater) {
        pageInfo.templateId = getTemplateId();
        pageInfo.navigationBar.height = DeviceUtils.getNavigationBarHeight(getActivity());
        View content = createView(inflater);
        // 0 means setViewId was never called, so the built view keeps whatever id it already has.
        if (viewId != 0) {
            content.setId(viewId);
        }
        return content;
    }

    protected View createView(LayoutInflater inflater) {
        return super.buildContent(inflater);
    }

    @Override
    protected boolean hasHeader() {
        // An embedded page, or one without a collapsing toolbar, always reports a header; only
        // otherwise does the superclass decide.
        return embedded || !pageInfo.collapsingToolbar || super.hasHeader();
    }

    @Override
    protected boolean canAnimate() {
        return !isPreviewMode() && super.canAnimate();
    }

    @Override
    protected void addDefaultSubheader() {
        setupContent();
    }

    protected void setupContent() {
        if (!embedded) {
            super.addDefaultSubheader();
        }
    }

    @Override
    protected void loadHeaderImage(RelativeLayout mainContent, ScalableImageView headerImage, int topMargin) {
        addBanner(mainContent, headerImage, topMargin);
    }

    protected void addBanner(RelativeLayout mainContent, ScalableImageView headerImage, int topMargin) {
        super.loadHeaderImage(mainContent, headerImage, topMargin);
    }

    protected void addBannerWithText(RelativeLayout mainContent, ScalableImageView headerImage, int topMargin, String text) {
        super.loadHeaderImage(mainContent, headerImage, topMargin);
        // The image is added regardless; a null or empty caption adds nothing more.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // The caption spans the full width and is bottom-aligned with the header image. It has 16
        // dp padding and white 18 sp text on black at alpha 0x80, which is 128 of 255, so about
        // half transparent.
        int padding = DeviceUtils.dpToPx(16, getActivity());
        TextView caption = new TextView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.ALIGN_BOTTOM, headerImage.getId());
        caption.setLayoutParams(params);
        caption.setPadding(padding, padding, padding, padding);
        caption.setBackgroundColor(0x80000000);
        caption.setTextColor(Color.WHITE);
        caption.setTextSize(18F);
        caption.setText(text);
        mainContent.addView(caption);
    }

    @Override
    public void bindLayout(RelativeLayout parent) {
        showForm(parent);
    }

    public void showForm(RelativeLayout parent) {
        hideMessage();
    }

    protected void addEmptyView(ViewGroup parent) {
        showNoDataMessage(parent);
    }

    protected ScrollView obtainScrollView() {
        // Returns null before a content layout exists; otherwise findViewById looks up the list's
        // scroll view, which can also be null.
        return contentLayout == null ? null : (ScrollView) contentLayout.findViewById(R.id.core_list_scroll);
    }
}
