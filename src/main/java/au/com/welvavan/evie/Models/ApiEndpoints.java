package au.com.welvavan.evie.Models;

public final class ApiEndpoints {

    private static String root;

    public static String imageBaseUrl;

    static {
        setRoot(System.getProperty("evie.api.root", "http://127.0.0.1:8080/"));
    }

    public static void setRoot(String apiRoot) {
        root = apiRoot.endsWith("/") ? apiRoot : apiRoot + "/";
        imageBaseUrl = root + "images/";
    }

    public static String getSyncUrl() {
        return root + "sync";
    }

    public static String getUpdatesUrl() {
        return root + "updates";
    }

    public static String getLogoutUrl() {
        return root + "logout";
    }

    public static String getSignOutUrl() {
        return getLogoutUrl();
    }

    public static String getStatusUrl() {
        return root + "status";
    }

    public static String getSurveyResultsUrl() {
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

    public static String profileUrl() {
        return root + "profile";
    }
}
