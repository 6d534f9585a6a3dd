/*
 * Derives the app's server addresses from one root. A static block sets that root from a system
 * property, with a fallback, when the class loads, and setRoot can replace it later. setRoot makes
 * sure the root ends with a slash and recomputes the derived base fields. The get methods append
 * fixed paths to the current root, and some return format strings whose %s and %d placeholders the
 * caller must fill.
 */
package au.com.welvavan.evie.Models;

public final class ApiEndpoints {

    /**
     * Always ends with "/" after setRoot, so paths are appended without a leading slash.
     */
    private static String root;

    public static String imageBaseUrl;
    public static String fileUrl;
    public static String assetsRoot;
    public static String profileImagesUrl;
    public static String postImagesUrl;

    static {
        setRoot(System.getProperty("evie.api.root", "http://127.0.0.1:8080/"));
    }

    public static void setRoot(String apiRoot) {
        // Example: "api" becomes "api/", and imageBaseUrl becomes "api/images/".
        root = apiRoot.endsWith("/") ? apiRoot : apiRoot + "/";
        imageBaseUrl = root + "images/";
        fileUrl = root + "files/";
        assetsRoot = root + "assets/";
        // The %s is filled by the caller, so String.format(profileImagesUrl, "42") gives root plus
        // "images/profiles/42/".
        profileImagesUrl = root + "images/profiles/%s/";
        postImagesUrl = root + "images/posts/%s/";
    }

    /**
     * null and any value containing "://" come back unchanged; other values get the root in front,
     * so "files/a.pdf" becomes root plus "files/a.pdf".
     */
    public static String resolve(String address) {
        return address == null || address.contains("://") ? address : root + address;
    }

    public static String getNotificationsUrl() {
        return root + "notifications";
    }

    public static String getListUrl() {
        return root + "list";
    }

    public static String getNewsUrl() {
        return root + "news";
    }

    public static String getTimelineUrl() {
        return root + "timeline";
    }

    public static String getApiRoot() {
        return root;
    }

    public static String getPluginUrl() {
        return root + "plugin";
    }

    public static String getFormSubmissionUrl() {
        return root + "formsubmission";
    }

    public static String getFormImageUrl() {
        return root + "formimage";
    }

    public static String getVoteQuestionUrl() {
        return root + "votequestion";
    }

    public static String getVoteSubmitUrl() {
        return root + "votesubmit";
    }

    public static String getSyncUrl() {
        return root + "sync";
    }

    public static String getUpdatesUrl() {
        return root + "updates";
    }

    public static String getLoginUrl() {
        return root + "login";
    }

    public static String getLogoutUrl() {
        return root + "logout";
    }

    public static String getCommentsUrl() {
        return root + "comments";
    }

    public static String postCommentUrl() {
        return root + "commentpost";
    }

    public static String getStatusUrl() {
        return root + "status";
    }

    public static String getSurveyResultsUrl() {
        // Callers fill the two %s values in the order sessionId, then userKey.
        return root + "surveyresults?sessionId=%s&userKey=%s";
    }

    public static String kioskCheckIn() {
        return root + "kioskcheckin";
    }

    public static String accessCode() {
        return root + "accesscode";
    }

    public static String templateModule() {
        return root + "templatemodule";
    }

    public static String badgeLookup() {
        return root + "badgelookup";
    }

    public static String notificationRead() {
        return root + "notificationread";
    }

    public static String askQuestionUrl() {
        return root + "askquestion";
    }

    public static String getImageUploadUrl() {
        return root + "imageupload";
    }

    public static String profileUrl() {
        return root + "profile";
    }

    public static String getSessionDetailsUrl() {
        return root + "sessiondetails";
    }

    public static String getAttendanceUrl() {
        return root + "attendance";
    }

    public static String mySessionsUrl() {
        return root + "mysessions";
    }

    public static String getSessionsUrl() {
        return root + "sessions";
    }

    public static String getInteractiveSessionsUrl() {
        return root + "interactivesessions";
    }

    public static String sessionConfirmUrlFormat() {
        // %d needs an integer session id; passing a String to String.format for it throws.
        return root + "sessionconfirm?sessionId=%d&token=%s";
    }

    public static String getSessionResultsUrl() {
        return root + "sessionresults?sessionId=%d&token=%s";
    }
}
