/*
 * Builds a tabbed social-media screen with one button per configured account, showing either a
 * list of tweets or a mobile web page in a shared content area. onCreateView reads the account
 * values for the current section into socialLinks, makes a button per entry, and clicks the first
 * one to load its content. onClick routes the navigation buttons to the current WebView, the
 * compose button to a Twitter share, and tab buttons to one of the load methods by the Integer tag
 * each carries. Each load method clears the content area first. The webView field is null while
 * the tweet list is shown and set while a page is shown, and refresh relies on that.
 */
package au.com.welvavan.evie.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BrowserUtils;
import au.com.welvavan.evie.Models.DeviceUtils;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.Pridwinprep.pridwinprep.R;

public class SocialMediaFragment extends Fragment implements View.OnClickListener {

    /**
     * Account or name appended to the mobile Twitter address when the Twitter tab is opened.
     */
    String twitterUser;
    /**
     * Checked once in onCreateView; it decides whether the timeline shows the compose button and
     * makes its items clickable.
     */
    boolean twitterInstalled;
    boolean facebookInstalled;
    RelativeLayout	socialContent;
    ProgressBar		loadingBar;
    /**
     * Only non-empty config values get an entry, so its size is the number of tab buttons.
     */
    private SparseArray<String>	socialLinks;
    /**
     * Stored under key 160, so besides being the text sent by shareLatestPost it also enables the
     * tweet-list tab and is handed to TimelineLoader.
     */
    private String shareText;
    private String facebookPage;
    private String instagramUser;
    private String channelId;
    private String googlePlusId;

    /**
     * Read by openTweet, which expects the fields id_str and user.screen_name.
     */
    JSONObject		tweetJson;

    private LinearLayout buttonHolder;
    private LinearLayout navHolder;
    /**
     * Set by each page loader and cleared by loadTimeline, so back, forward and refresh act on
     * whichever page is currently shown.
     */
    private WebView		webView;
    private ImageButton	composeButton;
    private ImageButton	refreshButton;
    private ImageButton	backButton;
    private ImageButton	forwardButton;

    /**
     * Read only in onCreateView to choose which section's config values to load, so
     * setSession-style setup via setSection must happen before the view is created; defaults to 1.
     */
    private int section = 1;

    public void setSection( int section ) {
        this.section = section;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        Context context = getActivity();
        AppConfig	appConfig = AppConfig.getInstance(context);

        RelativeLayout root = (RelativeLayout) inflater.inflate( R.layout.social_media, null );

        // On devices with a translucent status bar, pushes the button bar down by the status bar
        // height so it is not drawn under it.
        if ( DeviceUtils.hasTranslucentStatusBar() ) {
            View buttonHolder = root.findViewById( R.id.social_media_button_holder );
            RelativeLayout.LayoutParams bh_lp = (RelativeLayout.LayoutParams) buttonHolder.getLayoutParams();
            bh_lp.setMargins( 0, DeviceUtils.getStatusBarHeight(getActivity()), 0, 0 );
            buttonHolder.setLayoutParams( bh_lp );
        }

        buttonHolder = (LinearLayout) root.findViewById( R.id.social_media_button_holder );
        // With a weight sum of 1 and each tab weighted 1/n, n tabs share the bar equally.
        buttonHolder.setWeightSum( 1 );

        socialContent = (RelativeLayout) root.findViewById( R.id.social_media_content_holder );

        navHolder = (LinearLayout) root.findViewById( R.id.social_media_nav_holder );
        // The navigation bar and the selected tab both use config color 8, so they match.
        navHolder.setBackgroundColor(appConfig.getColor(8));

        loadingBar = (ProgressBar) root.findViewById( R.id.social_media_loading );

        backButton 		= (ImageButton) root.findViewById( R.id.social_media_back );
        backButton.setOnClickListener( this );
        backButton.setContentDescription(appConfig.getString(AppLog.BACK));
        Picasso.get().load(ApiEndpoints.imageBaseUrl + "bi_71.png").into(backButton);

        forwardButton 	= (ImageButton) root.findViewById( R.id.social_media_forward );
        forwardButton.setOnClickListener( this );
        forwardButton.setContentDescription(appConfig.getString(AppLog.FORWARD));
        Picasso.get().load(ApiEndpoints.imageBaseUrl + "bi_72.png").into(forwardButton);
        refreshButton 	= (ImageButton) root.findViewById( R.id.social_media_refresh );
        refreshButton.setOnClickListener( this );
        refreshButton.setContentDescription(appConfig.getString(AppLog.REFRESH));
        Picasso.get().load(ApiEndpoints.imageBaseUrl + "bi_73.png").into(refreshButton);

        composeButton 	= (ImageButton) root.findViewById( R.id.social_media_compose_tweet );
        composeButton.setOnClickListener( this );
        composeButton.setContentDescription(appConfig.getString(AppLog.COMPOSE_TWEET));
        Picasso.get().load(ApiEndpoints.imageBaseUrl + "bi_74.png").into(composeButton);

        // All six values come from the same config item and section, differing only in the last
        // argument, which is also the key used in socialLinks below.
        shareText = appConfig.getItemString(135, section, 160);
        twitterUser = appConfig.getItemString(135, section, 161);
        facebookPage = appConfig.getItemString(135, section, 162);
        instagramUser = appConfig.getItemString(135, section, 163);
        channelId = appConfig.getItemString(135, section, 164);
        googlePlusId = appConfig.getItemString(135, section, 165);

        twitterInstalled 	= DeviceUtils.isAppInstalled( getActivity(), "com.twitter.android" );
        facebookInstalled 	= DeviceUtils.isAppInstalled( getActivity(), "com.facebook.katana" );

        // keyed by content type: 160 tweet list, 161 Twitter, 162 Facebook, 163 Instagram, 164 YouTube channel, 165 Google+
        socialLinks = new SparseArray<>();

        // SparseArray keeps keys sorted, so the buttons below appear in key order 160 to 165
        // whatever subset is configured.
        if (!TextUtils.isEmpty(shareText))
            socialLinks.append(160, shareText);

        if ( !TextUtils.isEmpty( twitterUser ) )
            socialLinks.append( 161, twitterUser );

        if ( !TextUtils.isEmpty( facebookPage ) )
            socialLinks.append( 162, facebookPage );

        if (!TextUtils.isEmpty(instagramUser))
            socialLinks.append(163, instagramUser);

        if (!TextUtils.isEmpty(channelId))
            socialLinks.append(164, channelId);

        if (!TextUtils.isEmpty(googlePlusId))
            socialLinks.append(165, googlePlusId);

        int	buttonHeight = DeviceUtils.dpToPx( 65, getActivity() );

        // For example, with only a Facebook page and a channel configured, size is 2 and each
        // button gets weight 0.5. With nothing configured the loop below adds no buttons, so this
        // value is never used.
        float buttonWeight = 1.0f / socialLinks.size();

        int paddingPx = DeviceUtils.dpToPx( 20, getActivity() );

        ImageButton	first_btn = null;

        for (int i = 0; i < socialLinks.size(); i++) {
            // The key is the content type that picks the icon, label and, through the tag, the
            // loader in onClick.
            int type = socialLinks.keyAt(i);

            ImageButton btn = new ImageButton(getActivity());
            // The same grey that resetButtonColors restores, so an unselected tab looks the same
            // before and after selection changes.
            btn.setBackgroundColor(0xffdddddd);

            Picasso.get().load( ApiEndpoints.imageBaseUrl + getIconFileName(type) ).into(btn);

            // Stored as a boxed Integer; onClick unboxes it to pick the loader.
            btn.setTag(type);
            btn.setContentDescription( getButtonLabel(type) );

            btn.setOnClickListener(this);

            btn.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
            btn.setScaleType(ImageView.ScaleType.FIT_CENTER);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    buttonHeight, buttonWeight );
            btn.setLayoutParams(lp);

            buttonHolder.addView(btn);

            if (i == 0) {
                first_btn = btn;
            }
        }

        // Selects the lowest-keyed tab and loads its content when the screen opens. If no links
        // were configured first_btn is still null and onClick returns at once, leaving the content
        // area empty.
        onClick(first_btn);

        View shadow = new View(getActivity());
        RelativeLayout.LayoutParams s_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, paddingPx / 6 );
        s_lp.addRule( RelativeLayout.BELOW, R.id.social_media_nav_holder );
        shadow.setLayoutParams(s_lp);
        shadow.setBackgroundResource(R.drawable.below_shadow);

        root.addView( shadow );

        return root;
    }

    /**
     * Maps a content type key to its accessibility label from config strings; an unknown key falls
     * back to the generic social media label.
     */
    private String getButtonLabel( int contentType ) {
        AppConfig	appConfig = AppConfig.getInstance(getContext());

        String text;

        switch( contentType ) {
            case 160:
                text = appConfig.getString( AppLog.TWEETS );
                break;
            case 162:
                text = appConfig.getString( 47 );
                break;
            case 161:
                text = appConfig.getString( 46 );
                break;
            case 164:
                text = appConfig.getString( 48 );
                break;
            case 165:
                text = appConfig.getString( AppLog.GOOGLE_PLUS );
                break;
            case 163:
                text = appConfig.getString( AppLog.INSTAGRAM );
                break;
            default:
                text = appConfig.getString( AppLog.SOCIAL_MEDIA );
                break;
        }

        return text;
    }

    /**
     * Back and forward only make sense for a WebView, so they are shown for pages and removed from
     * layout with GONE for the tweet list.
     */
    private void setNavButtonsVisible( boolean visible ) {
        if ( visible ) {
            backButton.setVisibility( View.VISIBLE );
            forwardButton.setVisibility( View.VISIBLE );
        } else {
            backButton.setVisibility( View.GONE );
            forwardButton.setVisibility( View.GONE );
        }
    }

    private void loadTimeline() {
        // Clearing webView here is what makes refresh reload the timeline instead of a page.
        socialContent.removeAllViews();

        webView = null;
        setNavButtonsVisible( false );

        // Compose is offered only when the Twitter app is present, since shareLatestPost targets
        // that app.
        if ( twitterInstalled )
            composeButton.setVisibility( View.VISIBLE );
        else
            composeButton.setVisibility( View.GONE );

        ListView	lv = new ListView( getActivity() );
        RelativeLayout.LayoutParams lv_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        lv.setLayoutParams(lv_lp);
        lv.setDivider( getResources().getDrawable( R.drawable.list_seperator_inset_short ) );
        lv.setDividerHeight( DeviceUtils.dpToPx( 4, getActivity() ) );
        socialContent.addView( lv );

        loadingBar.setVisibility( View.VISIBLE );

        // The loader gets the fragment, the activity and the key-160 value. This method only shows
        // the loading bar and does not hide it.
        TimelineLoader	tl = new TimelineLoader( this, getActivity(), shareText );
        tl.execute();

        // Tweets open on tap only when the Twitter app was found.
        if ( twitterInstalled )
            lv.setOnItemClickListener( new TimelineItemClickListener( this ) );
    }

    /**
     * Each page loader follows the same steps: clear the content area, show navigation, hide
     * compose, add a fresh full-size WebView with JavaScript on, then load the account's mobile
     * URL. The old WebView is dropped by removeAllViews.
     */
    private void loadTwitterPage() {
        socialContent.removeAllViews();

        setNavButtonsVisible( true );
        composeButton.setVisibility(View.GONE);

        webView = new WebView( getActivity() );
        RelativeLayout.LayoutParams wv_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        webView.setLayoutParams(wv_lp);
        webView.getSettings().setJavaScriptEnabled( true );
        socialContent.addView(webView);

        // The web client is given the fragment, so it can reach the fragment's state while the
        // page loads.
        webView.setWebViewClient(new TwitterWebClient(this));
        webView.loadUrl( "https://mobile.twitter.com/" + twitterUser );
    }

    public void loadFacebookPage() {
        socialContent.removeAllViews();

        setNavButtonsVisible( true );
        composeButton.setVisibility(View.GONE);

        webView = new WebView( getActivity() );
        RelativeLayout.LayoutParams wv_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        webView.setLayoutParams(wv_lp);
        webView.getSettings().setJavaScriptEnabled( true );
        socialContent.addView(webView);

        webView.setWebViewClient(new FacebookWebClient(this));
        webView.loadUrl("https://m.facebook.com/" + facebookPage);
    }

    public void loadInstagramPage() {
        socialContent.removeAllViews();

        setNavButtonsVisible( true );
        composeButton.setVisibility(View.GONE);

        webView = new WebView( getActivity() );
        RelativeLayout.LayoutParams wv_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        webView.setLayoutParams(wv_lp);
        webView.getSettings().setJavaScriptEnabled( true );
        socialContent.addView(webView);

        webView.setWebViewClient(new InstagramWebClient(this));
        webView.loadUrl("https://www.instagram.com/" + instagramUser );
    }

    public void loadChannelPage() {
        socialContent.removeAllViews();

        setNavButtonsVisible( true );
        composeButton.setVisibility(View.GONE);

        webView = new WebView( getActivity() );
        RelativeLayout.LayoutParams wv_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        webView.setLayoutParams(wv_lp);
        webView.getSettings().setJavaScriptEnabled( true );
        socialContent.addView(webView);

        // YouTube uses the generic client, which is given the domain name instead of a dedicated
        // subclass.
        webView.setWebViewClient(new SocialWebClient(this, "youtube.com"));
        webView.loadUrl("https://m.youtube.com/channel/" + channelId );
    }

    public void loadGooglePlusPage() {
        socialContent.removeAllViews();

        setNavButtonsVisible( true );
        composeButton.setVisibility(View.GONE);

        webView = new WebView( getActivity() );
        RelativeLayout.LayoutParams wv_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        webView.setLayoutParams(wv_lp);
        webView.getSettings().setJavaScriptEnabled( true );
        socialContent.addView(webView);

        webView.setWebViewClient(new GooglePlusWebClient(this));
        webView.loadUrl("https://plus.google.com/app/basic/" + googlePlusId );
    }

    /**
     * Resets every child of the button bar to the unselected grey before onClick highlights the
     * tapped one.
     */
    private void resetButtonColors() {
        for (int i = 0; i < buttonHolder.getChildCount(); i++) {
            View btn = buttonHolder.getChildAt(i);
            btn.setBackgroundColor( 0xffdddddd );
        }
    }

    @Override
    public void onClick( View v ) {
        // Reached with null when onCreateView found no tab to select.
        if ( v == null ) {
            return;
        }

        // Compared by reference against the fixed navigation buttons, so these four return before
        // the tab handling below.
        if ( v.equals( backButton ) ) {		// nav buttons
            if ( webView != null ) {
                webView.goBack();
            }
            return;
        }

        if ( v.equals( forwardButton ) ) {
            if ( webView != null ) {
                webView.goForward();
            }
            return;
        }

        if ( v.equals( refreshButton ) ) {
            if ( webView != null ) {
                // Reloads the current page from inside it, so the WebView keeps its history for
                // back and forward.
                webView.loadUrl("javascript:window.location.reload( true )");
            } else {
                loadTimeline();
            }
            return;
        }

        if ( v.equals( composeButton ) ) {
            shareLatestPost();
            return;
        }

        // Any other view is a tab: highlight it, then dispatch on its tag. Every view reaching
        // this point must carry the Integer tag set in onCreateView.
        resetButtonColors();
        v.setBackgroundColor( AppConfig.getInstance(getActivity()).getColor(8) );

        int	type = (int) v.getTag();

        // A tag outside 160 to 165 only changes the highlight and loads nothing.
        switch( type ) {
            case 160:
                loadTimeline();
                break;
            case 162:
                loadFacebookPage();
                break;
            case 161:
                loadTwitterPage();
                break;
            case 165:
                loadGooglePlusPage();
                break;
            case 163:
                loadInstagramPage();
                break;
            case 164:
                loadChannelPage();
                break;
        }
    }

    /**
     * Finds activities that accept plain-text sends and targets the first whose package starts
     * with the Twitter app's name. If none match, a toast says Twitter is not installed instead of
     * showing a chooser.
     */
    public void shareLatestPost() {
        Intent shareIntent = new Intent( Intent.ACTION_SEND );
        shareIntent.putExtra( Intent.EXTRA_TEXT, shareText );
        shareIntent.setType( "text/plain" );

        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean twitterAvailable = false;

        for( ResolveInfo app: activityList ) {
            if ( app.activityInfo.packageName.startsWith( "com.twitter.android" ) ) {
                // Setting the explicit class skips the system chooser and opens the Twitter
                // composer directly.
                shareIntent.setClassName( app.activityInfo.packageName, app.activityInfo.name );
                twitterAvailable = true;
                break;
            }
        }

        if ( twitterAvailable ) {
            startActivity(shareIntent);
        } else {
            Toast.makeText(getActivity(), AppConfig.getInstance(getContext()).getString(AppLog.TWITTER_NOT_INSTALLED), Toast.LENGTH_LONG).show();
        }
    }

    final void openTweet() {
        try {
            String id = tweetJson.getString( "id_str" );
            JSONObject user = tweetJson.getJSONObject( "user" );
            String screen_name = user.getString( "screen_name" );
            String url = "https://twitter.com/" + screen_name + "/status/" + id;
            BrowserUtils.openUrl(getActivity(), url );
        } catch ( JSONException e ) {
            AppLog.error("Tweet cannot be opened: " + e.getMessage());
        }
    }

    /**
     * Maps a content type key to the icon image name fetched from the image base URL; unknown keys
     * get a fallback image.
     */
    private String getIconFileName( int contentType ) {
        switch( contentType ) {
            case 160:
                return "bi_70.png";
            case 162:
                return "bi_1.png";
            case 161:
                return "bi_3.png";
            case 164:
                return "bi_2.png";
            case 165:
                return "bi_69.png";
            case 163:
                return "bi_68.png";
        }
        return "bi_45.png";     // default
    }
}
