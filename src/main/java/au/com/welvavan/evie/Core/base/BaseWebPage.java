/*
 * Shows configured HTML in a WebView inside a content page. buildLayout and buildPage both lead to
 * layoutPage. That method adds a full-size WebView below lastViewId and above any banner, then
 * turns on JavaScript, DOM storage and file access. It also attaches a JSON bridge, a page client
 * and a swipe listener, and loads the template's HTML. Script messages come back through
 * WebJsonBridge on the view's thread to onJsonComplete, which can replace the header image. Swipes
 * step through the WebView's history, and hiding the fragment pauses the view while showing it
 * resumes it.
 */
package au.com.welvavan.evie.Core.base;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BrowserUtils;
import au.com.welvavan.evie.Models.actions.ActionHandler;

import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public abstract class BaseWebPage extends BaseContentPage implements ActionHandler {

    public WebView webView;
    public RelativeLayout mainLayout;
    /**
     * Set by applyArguments only when the opener passes PageArguments; any other argument goes to
     * the superclass.
     */
    protected PageArguments arguments;

    @Override
    public void buildLayout(RelativeLayout layout) {
        buildPage(layout);
    }

    @Override
    public void buildPage(RelativeLayout layout) {
        layoutPage(layout);
    }

    public void layoutPage(RelativeLayout layout) {
        webView = new WebView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (bannerViewId != 0) {
            params.addRule(RelativeLayout.ABOVE, bannerViewId);
        }
        webView.setLayoutParams(params);
        layout.addView(webView);
        // Must come after setLayoutParams, because it reads those params back and adds the BELOW
        // rule to them.
        layoutPagerBelow();
        configureWebView(webView);
        // The refresh button belongs to the header bar, so pages that turn the bar off get none.
        if (showsHeaderBar()) {
            addWebRefreshButton(webView, this);
        }
        loadContent();
    }

    protected void layoutPagerBelow() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, lastViewId);
        webView.setLayoutParams(params);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ClickableViewAccessibility"})
    protected void configureWebView(WebView view) {
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        view.getSettings().setAllowFileAccess(true);
        view.addJavascriptInterface(new WebJsonBridge(this), "Evie");
        view.setWebViewClient(new ScreenWebViewClient(this));
        view.setOnTouchListener(new WebSwipeListener(this));
    }

    @Override
    public void applyArguments(Object args) {
        if (args instanceof PageArguments) {
            arguments = (PageArguments) args;
        } else {
            super.applyArguments(args);
        }
    }

    @Override
    protected void addDefaultSubheader() {
        // pageLayout is reassigned before the superclass call, so that call already sees
        // contentLayout in it.
        pageLayout = contentLayout;
        super.addDefaultSubheader();
    }

    // pages without the header bar (header image and subheader) build only their web view
    @Override
    protected View buildContent(LayoutInflater inflater) {
        return createView(inflater);
    }

    protected View createView(LayoutInflater inflater) {
        // With the header bar, the superclass builds the whole content; without it,
        // createContentView wraps only the web page in a new RelativeLayout. mainLayout is
        // assigned only on that second branch.
        return showsHeaderBar() ? super.buildContent(inflater) : createContentView(inflater);
    }

    protected boolean showsHeaderBar() {
        return true;
    }

    protected View createContentView(LayoutInflater inflater) {
        mainLayout = new RelativeLayout(getActivity());
        mainLayout.setId(R.id.def_main_content);
        buildPage(mainLayout);
        return mainLayout;
    }

    protected void showLoadingIndicator() {
        showLoadingIn(mainLayout);
    }

    void onPageLoaded(WebView view) {
        hideLoading();
    }

    protected boolean handleLink(String url) {
        // Mail and phone links are handled here and return true, passing on the text after the
        // 7-character "mailto:" or 4-character "tel:" prefix; any other address returns false.
        if (url.startsWith("mailto:")) {
            BrowserUtils.openMail(getActivity(), url.substring(7));
            return true;
        }
        if (url.startsWith("tel:")) {
            BrowserUtils.openPhone(getActivity(), url.substring(4));
            return true;
        }
        return false;
    }

    public void refresh() {
        webView.reload();
    }

    // a swipe moves through the pages visited, as in a browser
    public void onSwipeLeft() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void onSwipeRight() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged can arrive before layoutPage has created the view, so a null view is
        // left alone.
        if (webView == null) {
            return;
        }
        if (hidden) {
            onFocusLost();
        } else {
            onFocusGained();
        }
    }

    public void onFocusGained() {
        webView.onResume();
    }

    public void onFocusLost() {
        webView.onPause();
    }

    public void loadContent() {
        // The HTML comes from field 2 of this page's template and module. Using the image base URL
        // as the document base lets relative image paths in that HTML resolve against it.
        String html = AppConfig.getInstance(getActivity()).getString(getTemplateId(), getModuleId(), 2);
        webView.loadDataWithBaseURL(ApiEndpoints.imageBaseUrl, html, "text/html", "UTF-8", null);
        loadHtml();
    }

    public void loadHtml() {
    }

    public void onJsonComplete(JSONObject json) {
        loadImageFromJson(json);
    }

    public void loadImageFromJson(JSONObject json) {
        // optString gives an empty string when "image" is absent, so the header changes only for a
        // non-empty name on an ImageView header; the generic header drawable shows while it loads.
        String image = json.optString("image");
        if (headerImage instanceof ImageView && !TextUtils.isEmpty(image)) {
            Picasso.get().load(ApiEndpoints.imageBaseUrl + image)
                    .placeholder(R.drawable.header_generic_2).into((ImageView) headerImage);
        }
    }
}
