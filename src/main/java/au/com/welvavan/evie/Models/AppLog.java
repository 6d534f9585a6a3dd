package au.com.welvavan.evie.Models;

import android.util.Log;

public final class AppLog {

    private static final String TAG = "Evie";

    public static final int[] SUPPRESSED_STYLES = {100, 300, 500};

    // Terms shared with literal ids used elsewhere in the code
    public static final int BTN_OK = 34;
    public static final int POSITIVE_BUTTON = 34;
    public static final int BTN_CANCEL = 40;
    public static final int NEGATIVE_BUTTON = 40;
    public static final int CONNECTION_ERROR = 54;
    public static final int LOAD_FAILED_MESSAGE = 54;
    public static final int ERROR_TITLE = 301;
    public static final int LOAD_FAILED_TITLE = 301;

    // Dialog titles and buttons
    public static final int BTN_YES = 5001;
    public static final int BTN_NO = 5002;
    public static final int TITLE_CONFIRM = 5003;
    public static final int CONFIRM_TITLE = 5003;
    public static final int TITLE_INFO = 5004;
    public static final int SUCCESS_TITLE = 5005;
    public static final int TITLE_PERMISSION = 5006;
    public static final int PERMISSION_TITLE = 5006;
    public static final int TITLE_OPEN_PROFILE = 5007;

    // Messages of the main activity and the menu
    public static final int MSG_PRESS_BACK_AGAIN = 5101;
    public static final int MSG_INVALID_CODE = 5102;
    public static final int MSG_LOGIN_REQUIRED = 5103;
    public static final int MSG_CAMERA_PERMISSION_DENIED = 5104;
    public static final int MSG_CAMERA_PERMISSION_RATIONALE = 5105;
    public static final int CAMERA_PERMISSION_MESSAGE = 5105;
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

    public static void log(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
