/*
 * Immutable holder for a dialog's title and message.
 */
package au.com.welvavan.evie.Views;

public class ScanDialogData {

    public final String title;
    public final String message;

    public ScanDialogData(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
