/*
 * Holds one shared log tag and a table of integer ids, grouped by screen in blocks of a hundred
 * from 5001 up and 6001 up for feedback forms. Callers pass these ids as keys for display text, as
 * BrowserUtils does with LINK_OPEN_FAILED through AppConfig.getText. The static methods each
 * forward one message to android.util.Log under that tag at a fixed level, so all app output can
 * be filtered by a single tag in logcat. The order of the blocks in the file does not matter; only
 * the values must stay unique.
 */
package au.com.welvavan.evie.Models;

import android.util.Log;

public final class AppLog {

    /**
     * Every method below logs under this one tag, so changing it changes the logcat filter for all
     * app output at once.
     */
    private static final String TAG = "Evie";

    public static final int[] SUPPRESSED_STYLES = {100, 300, 500};

    // Terms shared with literal ids used elsewhere in the code
    public static final int BTN_OK = 34;
    /**
     * These four sit below the 5000 blocks. Each id must stay distinct from every other one here,
     * because two names with one value would resolve to the same text entry.
     */
    public static final int BTN_CANCEL = 40;
    public static final int CONNECTION_ERROR = 54;
    public static final int ERROR_TITLE = 301;

    // Dialog titles and buttons
    public static final int BTN_YES = 5001;
    public static final int BTN_NO = 5002;
    public static final int CONFIRM_TITLE = 5003;
    public static final int TITLE_INFO = 5004;
    public static final int SUCCESS_TITLE = 5005;
    public static final int TITLE_PERMISSION = 5006;
    public static final int TITLE_OPEN_PROFILE = 5007;

    // Messages of the main activity and the menu
    public static final int MSG_PRESS_BACK_AGAIN = 5101;
    public static final int MSG_INVALID_CODE = 5102;
    public static final int MSG_LOGIN_REQUIRED = 5103;
    public static final int MSG_CAMERA_PERMISSION_DENIED = 5104;
    public static final int MSG_CAMERA_PERMISSION_RATIONALE = 5105;
    public static final int FORCE_UPDATE_STRING = 5106;
    public static final int TITLE_STRING = 5107;
    public static final int MESSAGE_STRING = 5108;
    public static final int SIGN_OUT_MESSAGE = 5109;

    // Profile page
    public static final int POINTS_LABEL = 5201;
    public static final int PLACE_LABEL = 5202;
    public static final int CONTACT_FIELD_LABEL = 5203;
    public static final int PRIVATE_PROFILE_MESSAGE = 5204;
    public static final int PROFILE_NOT_FOUND_MESSAGE = 5205;

    // Ask a question
    public static final int NAME_HINT = 5301;
    public static final int QUESTION_HINT = 5302;
    public static final int QUESTION_REQUIRED = 5303;
    public static final int SUBMIT_SUCCESS = 5304;
    public static final int SUBMIT_FAILED = 5305;

    // Image chooser
    public static final int IMAGE_CHOOSER_TITLE = 5401;
    public static final int IMAGE_CHOOSER_MESSAGE = 5402;
    public static final int IMAGE_CHOOSER_PRIMARY_OPTION = 5403;
    public static final int IMAGE_CHOOSER_SECONDARY_OPTION = 5404;

    // Web pages and links
    public static final int BACK = 5501;
    public static final int FORWARD = 5502;
    public static final int REFRESH = 5503;
    public static final int LINK_OPEN_FAILED = 5504;

    // GoPack, team risk and floorplan
    public static final int GOPACK_LOCATION_TITLE = 5901;
    public static final int GOPACK_LOCATION_IMAGE = 5902;
    public static final int GOPACK_UPDATE_TITLE = 5903;
    public static final int GOPACK_UPDATE_IMAGE = 5904;
    public static final int ADD_TEAM_MEMBER = 5905;
    public static final int REMOVE_TEAM_MEMBER = 5906;
    public static final int TEAM_MEMBER_NAME = 5907;
    public static final int TEAM_MEMBER_PHONE = 5908;
    public static final int TEAM_MEMBER_EMAIL = 5909;
    public static final int FLOORPLAN_SEARCH_TEXT = 5910;
    public static final int FLOORPLAN_BUTTONS_TEXT = 5911;
    public static final int FLOORPLAN_BLUETOOTH_PERMISSION = 5912;

    // Lists and feeds
    public static final int NO_NOTIFICATIONS = 5601;
    public static final int NEWS_LOAD_FAILED = 5602;
    public static final int NO_NEWS = 5603;
    public static final int EVENTS_LOAD_FAILED = 5604;
    public static final int EVENTS_PARSE_FAILED = 5605;
    public static final int WEBSITE_LABEL = 5606;
    public static final int NO_FEED_ITEMS = 5607;
    public static final int TWEETS = 5608;
    public static final int GOOGLE_PLUS = 5609;
    public static final int INSTAGRAM = 5610;
    public static final int SOCIAL_MEDIA = 5611;
    public static final int COMPOSE_TWEET = 5612;
    public static final int TWITTER_NOT_INSTALLED = 5613;

    // Content, about and web pages
    public static final int PRIVACY_POLICY = 5701;
    public static final int LICENCE_INFO = 5702;
    public static final int SOCIAL_HEADING = 5703;
    public static final int SOCIAL_GRANTED = 5704;
    public static final int SOCIAL_PERMISSIONS = 5705;
    public static final int DEBUG_HEADING = 5706;
    public static final int DEBUG_ACTION = 5707;
    public static final int DEBUG_ACTION_DESCRIPTION = 5708;
    public static final int SWIPE_HINT_ARROW_LEFT = 5709;
    public static final int SWIPE_HINT_ARROW_RIGHT = 5710;
    public static final int INVALID_PAYLOAD = 5711;

    // Sessions and agenda
    public static final int SESSIONS_LOAD_FAILED = 5801;
    public static final int NO_SESSIONS = 5802;
    public static final int SESSION_CONFIRM_TITLE = 5803;
    public static final int SESSION_RESULTS = 5804;
    public static final int LOGOUT = 5805;
    public static final int LOGOUT_MESSAGE = 5806;
    public static final int PROFILE_SETTINGS = 5807;
    public static final int SUBMIT_SUCCESS_TITLE = 5808;
    public static final int SUBMIT_SUCCESS_MESSAGE = 5809;
    public static final int SUBMIT_CLEARED_MESSAGE = 5810;
    public static final int SUBMIT_ERROR_MESSAGE = 5811;
    public static final int CONNECTION_ERROR_MESSAGE = 5812;

    // Feedback forms
    public static final int TextHint = 6001;
    public static final int ClearButton = 6002;
    public static final int MandatoryQuestionsMissing = 6003;
    public static final int LocationDenied = 6004;
    public static final int SubmissionError = 6005;
    public static final int Submitting = 6006;
    public static final int PermissionDenied = 6007;
    public static final int SubmissionFailed = 6008;

    /**
     * Logs at verbose level. String.valueOf turns a null message into the text null, so a null
     * argument still prints instead of reaching Log as null.
     */
    public static void log(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    /**
     * Debug-level counterpart of log, with the same null handling.
     */
    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Formats before logging, using the default locale, so the formatting work runs even when
     * debug output is filtered out. Example: debug("loaded %d items", 5) logs loaded 5 items. A
     * format that does not match its arguments throws IllegalFormatException from here. A null
     * format throws, unlike the one-argument overload.
     */
    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    /**
     * Info level, for messages meant to show in normal logcat output.
     */
    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    /**
     * Error level. BrowserUtils, ConnectivityHelper and DeviceUtils report failed launches,
     * unreadable stored credentials and failed HTTP calls through this method.
     */
    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
