/*
 * Clears three project-level device settings to empty strings and sets the updates-available flag
 * to false.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;

public final class SettingsReset {

    private static final String[] PROJECT_SETTINGS = {
            "KEY_PROJECT_REFERENCE", "KEY_BADGE_REGEX_RULES", "KEY_BUILD_EXIT_TERM"
    };

    public static void reset(Context context) {
        for (String key : PROJECT_SETTINGS) {
            DeviceUtils.setString(context, key, "");
        }
        DeviceUtils.setBoolean(context, "KEY_UPDATES_AVAILABLE", false);
    }
}
