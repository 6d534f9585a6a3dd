/*
 * Pairs a title with a stored string under a fixed key, reading and writing through DeviceUtils on
 * each call rather than keeping the value.
 */
package au.com.welvavan.evie.Models.gopack;

import android.content.Context;

import au.com.welvavan.evie.Models.DeviceUtils;

public class GoPackItem {
    private final Context context;
    private final String title;
    private final String key;

    public GoPackItem(Context context, String title, String key) {
        // Keeping the application context means the item does not hold an activity alive.
        this.context = context.getApplicationContext();
        this.title = title;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return DeviceUtils.getString(context, key);
    }

    public void setValue(String value) {
        DeviceUtils.setString(context, key, value.trim());
    }
}
