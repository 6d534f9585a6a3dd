/*
 * Lays out a header above a scrolling list and handles sign-out for pages of this kind. hasHeader
 * lets the subclass create its header, pads it down past the top bar and the device's top inset,
 * and stores headerId in lastViewId. bindLayout then passes lastViewId to ListBuilder, so the
 * scroll body sits below the header and above bannerViewId. signOut posts the logout request,
 * blanks the stored token and profile key, clears the profile and login state in AppConfig, and
 * only then calls onSignedOut.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ConnectivityHelper;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.JsonPostTask;
import au.com.welvavan.evie.SharedUI.InteractiveSessions.SessionsHeader;

// a standalone home page: its own header and app bar, with a list below them
public abstract class BasePage extends BaseLayoutFragment {

    public ViewGroup listView;
    public boolean animateList = true;
    public int headerId;
    public SessionsHeader header;

    // adds the page's own header in place of the header image; true when one was added
    protected abstract boolean createHeader();

    protected abstract int getTopBarHeight();

    public abstract void onSignedOut();

    @Override
    protected boolean hasHeader() {
        if (!createHeader()) {
            return false;
        }
        // createHeader must have set header and headerId before returning true, since both are
        // used here.
        View view = header.getView();
        // Example: existing top padding 8, top bar 56 and inset 24 give 88, so the header's
        // content starts below the bar.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getTopBarHeight() + DeviceUtils.getTopInset(getActivity()),
                view.getPaddingRight(), view.getPaddingBottom());
        lastViewId = headerId;
        return true;
    }

    @Override
    public void bindLayout(RelativeLayout layout) {
        buildLayout(layout);
    }

    public void buildLayout(RelativeLayout layout) {
        listView = ListBuilder.addScrollBody(layout, lastViewId, bannerViewId);
        showLoading();
    }

    public void setPageTitle(String title) {
        getActivity().setTitle(title);
    }

    // forgets the signed-in person, then lets the page leave
    public void signOut() {
        AppConfig config = AppConfig.getInstance(getActivity());
        // The request parameters are built before the token is blanked, so the logout call still
        // carries the current token.
        new JsonPostTask(ApiEndpoints.getLogoutUrl()).execute(AppConfig.getRequestParams(getActivity()));
        ConnectivityHelper credentials = new ConnectivityHelper();
        credentials.load(getActivity(), config.accountId);
        credentials.token = "";
        credentials.profileKey = "";
        credentials.save(getActivity());
        config.setProfile(null);
        config.setLoginState(0);
        onSignedOut();
    }
}
