/*
 * Shows a configured URL in a full-screen web view with one floating back button, whose colour,
 * corner and orientation lock come from the module config. createContentView builds the layout
 * through buildPage, then shows a toast naming the swipe direction. buildPage switches the window
 * to full screen, reads the URL and arrow settings, places the arrow and sets the requested
 * orientation. loadContent loads the URL that buildPage stored, so buildPage must run first.
 * Swipes slide the arrow in and out using the arrowHidden and arrowOnLeft flags. onStop removes
 * the full-screen flag and returns the activity to portrait.
 */
package au.com.welvavan.evie.Core.Page;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import au.com.welvavan.evie.Core.base.BaseWebPage;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.PageContentLoader;

import za.co.Pridwinprep.pridwinprep.R;

public class FullScreenWebPage extends BaseWebPage {
    private String url;
    private AppConfig config;
    LinearLayout backArrowLayout;
    PageContentLoader contentLoader;
    /**
     * Corner codes read from module config index 3; any other value adds no alignment rules and
     * keeps the previous arrowOnLeft.
     */
    private final int POS_TOP_LEFT = 0;
    private final int POS_TOP_RIGHT = 1;
    private final int POS_BOTTOM_LEFT = 2;
    private final int POS_BOTTOM_RIGHT = 3;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        mainLayout = new RelativeLayout(getActivity());
        mainLayout.setTag("");
        mainLayout.setBackgroundColor(0xffffffff);
        mainLayout.setId(R.id.def_main_content);
        android.widget.RelativeLayout.LayoutParams mainLayoutPrms = new
                android.widget.RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutPrms);

        buildPage(mainLayout);
        showLoadingIndicator();

        // buildPage has already set arrowOnLeft from the configured corner, so the hint names the
        // matching direction.
        String swipeDir = arrowOnLeft ? AppConfig.getInstance(getContext()).getString(AppLog.SWIPE_HINT_ARROW_LEFT) : AppConfig.getInstance(getContext()).getString(AppLog.SWIPE_HINT_ARROW_RIGHT) ;
        Toast.makeText(getActivity(), String.format(Locale.ENGLISH,
                "Swipe %s to show the return button", swipeDir), Toast.LENGTH_LONG).show();

        mainLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                return true;
            }
        });

        return mainLayout;
    }

    @Override
    public void buildPage(RelativeLayout pageLayout) {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // OR-ing in the flag keeps every other window flag; onStop clears the same bit.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(attrs);

        // Immersive sticky mode is added only where the device supports it; both branches hide the
        // status and navigation bars and lay the content out behind them.
        if(DeviceUtils.supportsImmersiveMode()) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else{
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        config = AppConfig.getInstance(getActivity());
        RelativeLayout.LayoutParams arrowLayoutParams;
        // Read before super.buildPage runs and kept for loadContent.
        url = config.getModuleString(getTemplateId(), getModuleId(),2);

        super.buildPage(pageLayout);
        String arrowColor = config.getModuleString(getTemplateId(), getModuleId(),4);

        // A colour stored without a leading '#' gets one, e.g. "336699" becomes "#336699", since
        // Color.parseColor needs the '#' form and throws IllegalArgumentException otherwise.
        if(!arrowColor.startsWith("#")) {
            arrowColor = "#" + arrowColor;
        }

        int fullScreenArrowColor = Color.parseColor(arrowColor);
        int arrowPosition = config.getModuleInt(getTemplateId(), getModuleId(),3);

        // Inflated with attachToRoot false so the params set below apply; it is then added after
        // the base content, so it draws on top.
        backArrowLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.full_screen_webview_back_arrow, pageLayout, false);
        arrowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch(arrowPosition) {
            case POS_TOP_LEFT:
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                arrowOnLeft = true;
                break;
            case POS_TOP_RIGHT:
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                arrowOnLeft = false;
                break;
            case POS_BOTTOM_LEFT:
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                arrowOnLeft = true;
                break;
            case POS_BOTTOM_RIGHT:
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                arrowOnLeft = false;
                break;
        }
        TextView backArrowText = (TextView) backArrowLayout.findViewById(R.id.full_screen_back_text);
        ImageView backArrowImage = (ImageView) backArrowLayout.findViewById(R.id.full_screen_back_arrow);

        backArrowText.setText(config.getString(4230));
        backArrowText.setTextColor(fullScreenArrowColor);
        // SRC_IN tints the arrow image to the text colour while keeping the image's shape.
        backArrowImage.setColorFilter(fullScreenArrowColor, android.graphics.PorterDuff.Mode.SRC_IN);

        backArrowLayout.setLayoutParams(arrowLayoutParams);
        pageLayout.addView(backArrowLayout);

        backArrowLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The back button acts like the device back key.
                getActivity().onBackPressed();
            }
        });

        int orientLockPosition = config.getModuleInt(getTemplateId(), getModuleId(),5);

        // Codes 0, 1 and 2 select full sensor, sensor landscape or portrait; any other value
        // leaves the activity's orientation as it was.
        switch(orientLockPosition) {
            case 0:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            case 1:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 2:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
        // Hides the loading indicator shown by createContentView once the loader reports it is
        // done.
        contentLoader = new PageContentLoader(getActivity()) {
            @Override
            public void done() {
                hideLoading();
            }
        };
    }

    /**
     * These flags alternate, so the two slide methods below run in turn and each undoes the
     * other's offset.
     */
    private boolean arrowHidden = false;
    private boolean arrowOnLeft = true;

    private void hideArrow() {
        if (!arrowHidden) {
            return;
        }

        // The shift is the arrow width plus 16 dp; e.g. a 100 px arrow with 16 dp at 32 px moves
        // 132 px. The sign is opposite to showArrow's, so the two offsets cancel.
        int slideDir = arrowOnLeft ? -1 : 1;
        backArrowLayout.animate().translationXBy(slideDir * (backArrowLayout.getWidth() + DeviceUtils.dpToPx(16, getActivity())))
            .setDuration(300)
            .start();

        arrowHidden = false;
    }

    private void showArrow() {
        // Returns when the flag is already set, so repeated swipes in one direction do not keep
        // moving the arrow.
        if (arrowHidden) {
            return;
        }

        int slideDir = arrowOnLeft ? 1 : -1;
        backArrowLayout.animate().translationXBy(slideDir * (backArrowLayout.getWidth() + DeviceUtils.dpToPx(16, getActivity())))
            .setDuration(300)
            .start();

        arrowHidden = true;
    }

    @Override
    protected void configureWebView(WebView webview) {
        super.configureWebView(webview);
    }

    @Override
    public void onStop()  {
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // Clears only the full-screen bit set in buildPage; orientation goes back to portrait
        // whatever lock was configured.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
        getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onStop();
    }

    @Override
    public void loadContent() {
        webView.loadUrl(url);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onSwipeLeft() {
        super.onSwipeLeft();
        // Swiping left runs showArrow when the arrow sits on the right edge and hideArrow when it
        // sits on the left; onSwipeRight mirrors this.
        if(!arrowOnLeft) {
            showArrow();
        }
        else {
            hideArrow();
        }
    }

    @Override
    public void onSwipeRight() {
        super.onSwipeRight();
        if(arrowOnLeft) {
            showArrow();
        }
        else {
            hideArrow();
        }
    }

    @Override
    protected boolean showsHeaderBar() {
        // With no header bar, the web view fills the full-screen window.
        return false;
    }
}
