/*
 * Holds one fixed item id with a changeable selected flag; SessionAttendance fills it from the
 * visited column of user_state.
 */
package au.com.welvavan.evie.Models.content;

public class LocationState {
    public final int itemId;
    public boolean selected;

    public LocationState(int itemId, boolean selected) {
        this.itemId = itemId;
        this.selected = selected;
    }
}
