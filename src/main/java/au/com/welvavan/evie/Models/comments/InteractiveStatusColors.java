/*
 * Maps a status code to a display colour: 1 green, 2 amber, 3 blue, 4 red, and any other value
 * grey.
 */
package au.com.welvavan.evie.Models.comments;

import android.graphics.Color;

public final class InteractiveStatusColors {

    private InteractiveStatusColors() {
    }

    public static int colorFor(int status) {
        switch (status) {
            case 1:
                return Color.rgb(76, 175, 80);
            case 2:
                return Color.rgb(255, 160, 0);
            case 3:
                return Color.rgb(33, 150, 243);
            case 4:
                return Color.rgb(229, 57, 53);
            default:
                return Color.rgb(158, 158, 158);
        }
    }
}
