package au.com.welvavan.evie.Models.media;

import android.content.Context;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.AppConfig;

public final class MediaUrls {

    private MediaUrls() {
    }

    // a media reference is a full address or an image name on the server's image path
    public static String getUrl(Context context, String mediaRef) {
        if (TextUtils.isEmpty(mediaRef) || mediaRef.contains("://")) {
            return mediaRef;
        }
        return AppConfig.getInstance(context).getMediaPath() + mediaRef;
    }
}
