package au.com.welvavan.evie.Models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class FeatureAvailability {

    public static boolean isAvailable(Context context) {
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return store.resolveActivity(context.getPackageManager()) != null;
    }
}
