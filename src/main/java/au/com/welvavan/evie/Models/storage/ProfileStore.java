/*
 * Keeps a user's profile JSON and points string as device strings, under a key made of a per-kind
 * prefix plus the user key. For example, the profile for user abc is stored under KEY_PROFILE_abc.
 * The getters turn an empty stored value into null, so callers only need to test for null.
 */
package au.com.welvavan.evie.Models.storage;

import android.content.Context;
import android.text.TextUtils;

import au.com.welvavan.evie.Models.DeviceUtils;

public final class ProfileStore {

    private static final String KEY_PROFILE = "KEY_PROFILE_";
    private static final String KEY_POINTS = "KEY_PROFILE_POINTS_";

    private ProfileStore() {
    }

    public static void saveProfile(Context context, String userKey, String json) {
        DeviceUtils.setString(context, KEY_PROFILE + userKey, json);
    }

    public static void savePoints(Context context, String userKey, String points) {
        DeviceUtils.setString(context, KEY_POINTS + userKey, points);
    }

    public static String getProfile(Context context, String userKey) {
        String json = DeviceUtils.getString(context, KEY_PROFILE + userKey);
        return TextUtils.isEmpty(json) ? null : json;
    }

    public static String getPoints(Context context, String userKey) {
        String points = DeviceUtils.getString(context, KEY_POINTS + userKey);
        return TextUtils.isEmpty(points) ? null : points;
    }
}
