/*
 * Orders entries by title without regard to case, with a null title sorting like an empty one, and
 * breaks ties on title by ascending module id.
 */
package au.com.welvavan.evie.Models.content;

public class MenuEntry implements Comparable<MenuEntry> {

    public String title;
    public int moduleId;

    @Override
    public int compareTo(MenuEntry other) {
        String mine = title == null ? "" : title;
        String theirs = other.title == null ? "" : other.title;
        int order = mine.compareToIgnoreCase(theirs);
        return order != 0 ? order : Integer.compare(moduleId, other.moduleId);
    }
}
