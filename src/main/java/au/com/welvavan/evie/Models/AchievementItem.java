/*
 * Plain data holder for a title, detail text and an isLast flag.
 */
package au.com.welvavan.evie.Models;

public class AchievementItem {

    public String title;
    public String detail;
    public boolean isLast;
}
