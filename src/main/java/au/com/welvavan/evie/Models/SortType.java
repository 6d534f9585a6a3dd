/*
 * The only named order; SessionComparator sorts chronologically when sortType is null.
 */
package au.com.welvavan.evie.Models;

public enum SortType {
    Alphabetical
}
