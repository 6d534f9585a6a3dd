package au.com.welvavan.evie.Models;

public final class AppT {

    public static final int ERROR_TITLE = AppLog.ERROR_TITLE;
    public static final int ERROR_MESSAGE = AppLog.CONNECTION_ERROR;
}
