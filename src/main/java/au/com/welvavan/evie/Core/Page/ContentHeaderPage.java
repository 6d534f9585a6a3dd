/*
 * Builds a web page with a configurable header. Settings 1 to 9 for the page's template and module
 * are read into fields, and argument values that are non-null (or not -1 for numbers) take
 * precedence. Those fields then decide the header image, the subheader text, and whether the body
 * is a web view or a native scrolling list. In this class loadSettings runs only from
 * loadHeaderImage, so createSubheader, layoutPage and layoutPagerBelow see loaded values only when
 * loadHeaderImage has run before them. contentType 0 means no header image, which also changes the
 * subheader padding and places the web view directly below the subheader.
 */
package au.com.welvavan.evie.Core.Page;

import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.base.BaseWebPage;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.HeaderTransform;
import au.com.welvavan.evie.Models.ScalableImageView;
import au.com.welvavan.evie.Models.media.MediaUrls;
import au.com.welvavan.evie.Views.MessageDialog;
import au.com.welvavan.evie.Views.ScrollLayout;
import za.co.Pridwinprep.pridwinprep.R;

public class ContentHeaderPage extends BaseWebPage {
    /**
     * Created by setupScrollLayout, which layoutPage calls only when layoutType is 1; otherwise it
     * stays null.
     */
    private ScrollLayout scrollView;
    /**
     * Vertical white container inside scrollView that ListBuilder fills with rows built from
     * bodyText.
     */
    LinearLayout contentLayout;

    /**
     * Header mode from setting 3: 0 none, 1 configured file, 2 user image URL, 3 video thumbnail;
     * any other value keeps the generic placeholder.
     */
    int contentType;
    /**
     * 1 selects the native scrolling list of bodyText; any other value uses the base web layout.
     */
    int layoutType;
    /**
     * 1 marks the template as image-only in loadHeaderImage.
     */
    int imageFlag;
    String title;
    String subtitle;
    String bodyText;
    String imageUrl;
    /**
     * Read from settings 8 and 9 only; the page arguments have no override for them.
     */
    String footer;
    String footerText;

    private void loadSettings() {

        AppConfig config = AppConfig.getInstance(getActivity());

        title = config.getSetting(getTemplateId(), getModuleId(), 1);
        subtitle = config.getSetting(getTemplateId(), getModuleId(), 2);
        contentType = config.getIntSetting(getTemplateId(), getModuleId(), 3);
        layoutType = config.getIntSetting(getTemplateId(), getModuleId(), 4);
        imageFlag = config.getIntSetting(getTemplateId(), getModuleId(), 5);
        bodyText = config.getSetting(getTemplateId(), getModuleId(), 6);
        imageUrl = config.getSetting(getTemplateId(), getModuleId(), 7);
        footer = config.getSetting(getTemplateId(), getModuleId(), 8);
        footerText = config.getSetting(getTemplateId(), getModuleId(), 9);

        // Strings replace the setting when non-null, so an empty argument string still replaces
        // it; ints replace it when not -1.
        if (arguments != null) {

            if (arguments.title != null)			title = arguments.title;
            if (arguments.subtitle != null)		subtitle = arguments.subtitle;
            if (arguments.contentType != -1)			contentType = arguments.contentType;
            if (arguments.layoutType != -1)			layoutType = arguments.layoutType;
            if (arguments.imageFlag != -1)			imageFlag = arguments.imageFlag;
            if (arguments.bodyText != null)		bodyText = arguments.bodyText;
            if (arguments.imageUrl != null)		imageUrl = arguments.imageUrl;
        }
    }

    @Override
    protected void loadHeaderImage(RelativeLayout mainLayout, ScalableImageView headerImage, int headerImageId) {

        // Settings must be loaded first because the switch below and the later layout steps read
        // the fields it fills.
        loadSettings();

        templateInfo.imageOnly = (imageFlag == 1);

        // always show the header but change the state later

        headerImage.setImageResource(R.drawable.header_generic_2);

        AppConfig config = AppConfig.getInstance(getActivity());
        // Local that shadows the imageUrl field, which is read through this.imageUrl. It stays
        // null when contentType is outside 0 to 3, so only the placeholder is shown.
        String imageUrl = null;

        switch (contentType) {

            // With no header image, the placeholder set above is cleared and the method returns
            // before the header ratio is applied.
            case 0: {     // none

                headerImage.setImageDrawable(null);
                headerImage.invalidate();

                return;
            }

            case 1: {        // standard

                // Setting path 100 is appended to the file endpoint base.
                imageUrl = ApiEndpoints.fileUrl + config.getPath(getTemplateId(), getModuleId(), 100);
                break;
            }

            case 2: {        // user image

                imageUrl = MediaUrls.getUrl(getContext(), this.imageUrl);
                break;
            }

            case 3: {            // video

                imageUrl = MediaUrls.getUrl(getContext(), this.imageUrl);

                // Video thumbnails use a fixed 9/16 ratio instead of the configured header ratio.
                // They are loaded through HeaderTransform, and the method returns without reaching
                // the shared load below.
                headerImage.ratio = 9f / 16f;

                if (!TextUtils.isEmpty(imageUrl)) {

                    Picasso.get().load(imageUrl)
                            .transform(new HeaderTransform(getContext()))
                            .placeholder(R.drawable.header_generic_2)
                            .into(headerImage);
                }

                return;
            }
        }

        // Reached for cases 1 and 2 and for any unmatched contentType; all of them use the
        // configured ratio.
        headerImage.ratio = config.getHeaderRatio();

        /* now load the selected state or just leave the default */

        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {

            // The placeholder shows until Picasso finishes; a null or empty URL leaves the generic
            // header in place.
            Picasso.get().load(imageUrl).placeholder(R.drawable.header_generic_2).into(headerImage);
        }
    }

    @Override
    protected void createSubheader() {

        int horizontalPadding = DeviceUtils.dpToPx(16, getActivity());
        int itemSpace = DeviceUtils.dpToPx(8, getActivity());
        int verticalPadding;

        // With no header image, a visible status bar and a page that isn't full screen, the
        // subheader sits at the very top, so its top padding equals the status bar height. In
        // every other case the top padding is 8dp.
        if (!DeviceUtils.hasStatusBar() || getPageModel().isFullScreen() || contentType != 0) {

            verticalPadding = itemSpace;

        } else
            verticalPadding = DeviceUtils.getStatusBarHeight(this.getActivity());

        // create subheader container

        subheader = new LinearLayout(this.getActivity());

        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Stacks under the last view added to the page; lastViewId is advanced at the end so the
        // next view stacks under the subheader.
        subParams.addRule(RelativeLayout.BELOW, lastViewId);

        subheader.setLayoutParams(subParams);
        subheader.setOrientation(LinearLayout.VERTICAL);
        subheader.setPadding(horizontalPadding, verticalPadding, horizontalPadding, itemSpace);
        subheader.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));
        subheader.setId(R.id.def_subheader);

        // add subheader text if not empty

        if (!TextUtils.isEmpty(title)) {

            TextView subTitle = new TextView(this.getActivity());

            LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subTitleParams.topMargin = DeviceUtils.dpToPx(6, getContext());

            subTitle.setLayoutParams(subTitleParams);
            subTitle.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));
            subTitle.setText(title);
            subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextTitle));

            subheader.addView(subTitle);
        }

        // The subtitle is dropped when there is no header image, so such pages show the title
        // only.
        if (!TextUtils.isEmpty(subtitle) && contentType != 0) {

            TextView bodyText = new TextView(this.getActivity());

            bodyText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bodyText.setTextColor(AppConfig.getInstance(getActivity()).getColor(9));
            bodyText.setText(subtitle);
            bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.subheaderTextSubtitle));

            subheader.addView(bodyText);
        }

        pageLayout.addView(subheader);

        lastViewId = subheader.getId();
    }

    @Override
    public void layoutPage(RelativeLayout mainLayout) {

        /* create standard entry content */

        if (layoutType == 1) {

            // List mode turns bodyText into native rows inside the scroll view rather than using
            // the base web layout.
            setupScrollLayout(mainLayout);

            ListBuilder listBuilder = new ListBuilder(getContext(), contentLayout);

            listBuilder.begin();
            listBuilder.addItems(this, bodyText);
            listBuilder.end();

            layoutPagerBelow();
        }

        else {

            super.layoutPage(mainLayout);
        }
    }

    /**
     * RelativeLayout draws later children on top. After the scroll view is added, the subheader,
     * the shadow and (without the header layout) the header image are brought to the front so
     * content scrolls underneath them.
     */
    private void setupScrollLayout(RelativeLayout mainLayout) {

        // scroll view on top of mainlayout

        scrollView = new ScrollLayout(getActivity());

        scrollView.setVerticalScrollBarEnabled(true);

        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Ends above the banner when one exists, otherwise reaches the bottom of the parent.
        if (bannerViewId > 0)
            scrollParams.addRule(RelativeLayout.ABOVE, bannerViewId);

        else {

            scrollParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        scrollView.setLayoutParams(scrollParams);

        contentLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        contentLayout.setLayoutParams(linearParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(0xFFFFFFFF);

        scrollView.addView(contentLayout);

        mainLayout.addView(scrollView);

        // shadow view on top of scroll content

        mainLayout.bringChildToFront(subheader);

        if (shadowView != null)
            mainLayout.bringChildToFront(shadowView);

        // Without the header layout there is no cover and no scroll tracking; the header image
        // simply stays above the content.
        if (!DeviceUtils.usesHeaderLayout()) {

            mainLayout.bringChildToFront(headerImage.getView());
            return;
        }

        // leave gap at the top for the header background - status bar will stay on top

        int verticalPadding = 0;

        // Cover height equals the status bar height, or 0 when there is no status bar or the page
        // is full screen. A cover of 0 height is never added.
        if (DeviceUtils.hasStatusBar() && !getPageModel().isFullScreen())
            verticalPadding = DeviceUtils.getStatusBarHeight(this.getActivity());

        // add a top container for the code below

        final View headerCover = new View(getActivity());

        headerCover.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, verticalPadding));
        headerCover.setBackgroundColor(AppConfig.getInstance(getActivity()).getColor(8));
        // Starts fully transparent; it is handed with its height to ContentScrollListener, so any
        // later alpha change comes from there.
        headerCover.setAlpha(0);

        // top of above is status bar, cover area is the rest of the subheader

        if (verticalPadding > 0)
            mainLayout.addView(headerCover);

        // alpha the layout background

        contentLayout.getViewTreeObserver().addOnPreDrawListener(new ContentPreDrawListener(this));

        /* attach listener to reset layout after scroll view */

        if (contentType == 0)
            return;

        // A page with no header image has nothing to collapse, so contentType 0 returns before a
        // scroll listener is attached; the pre-draw listener above is still installed.
        scrollView.setOnScrollListener(new ContentScrollListener(this, verticalPadding, headerCover));
    }

    @Override
    public void loadContent() {

        /* build url */

        String url = DeviceUtils.resolveUrl(getActivity(), this, getTemplateId(), getModuleId(), arguments);

        /* load file locally */

        if (url.startsWith("file:///")) {

            // Local file URLs are loaded as they are, with no scheme check.
            webView.loadUrl(url);
        }

        else if (!url.startsWith("https")) {

            AppConfig config = AppConfig.getInstance(getContext());

            final MessageDialog dialog = new MessageDialog(getContext());

            dialog.setTitle(config.getString(AppLog.ERROR_TITLE));
            dialog.setMessage(config.getString(AppLog.CONNECTION_ERROR));

            dialog.setup();

            dialog.addButton(config.getString(AppLog.BTN_OK), null);

            dialog.show();
        }

        else
            webView.loadUrl(url);
    }

    /**
     * In list mode the content already lives in the scroll view, so no web view placement is done.
     */
    @Override
    protected void layoutPagerBelow() {

        /* optional - text items view */

        if (layoutType == 1)
            return;

        /* standard content view */

        if (contentType == 0) {

            // With no header image the web view is anchored directly below the subheader. Its
            // existing layout params are reused so their other rules stay in place.
            RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();

            webParams.addRule(RelativeLayout.BELOW, subheader.getId());

            webView.setLayoutParams(webParams);
        }

        else
            super.layoutPagerBelow();
    }

    @Override
    public void onFocusGained() {

        if (webView != null) {

            // evaluateJavascript exists from API 19; older versions run the same call through a
            // javascript: URL. Either way, a page-side gainedFocus() function is called.
            if (Build.VERSION.SDK_INT >= 19)
                webView.evaluateJavascript("gainedFocus();", null);

            else
                webView.loadUrl("javascript:gainedFocus();");
        }
    }

    @Override
    public void onFocusLost() {

        if (webView != null) {

            // Same version split as onFocusGained, calling the page-side lostFocus() function.
            if (Build.VERSION.SDK_INT >= 19)
                webView.evaluateJavascript("lostFocus();", null);

            else
                webView.loadUrl("javascript:lostFocus();");
        }
    }
}
