/*
 * Single boolean back-press hook that a fragment can implement.
 */
package au.com.welvavan.evie.Models;

public interface BackHandlingFragment {
    boolean handleBackPressed();
}
