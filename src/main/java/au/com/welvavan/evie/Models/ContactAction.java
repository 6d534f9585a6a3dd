/*
 * Click handler that opens a contact value chosen by type through BrowserUtils.
 */
package au.com.welvavan.evie.Models;

import android.view.View;

public class ContactAction implements View.OnClickListener {

    final int type;
    final String value;

    public ContactAction(int type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        // Types 4, 6 and 7 pass the value to toUrl together with a fixed social-site base, type 5
        // goes to openHashtag, and any other type opens the value as it stands.
        switch (type) {
            case 4:
                BrowserUtils.openUrl(view.getContext(), BrowserUtils.toUrl(value, "https://www.facebook.com/"));
                break;
            case 5:
                BrowserUtils.openHashtag(view.getContext(), value);
                break;
            case 6:
                BrowserUtils.openUrl(view.getContext(), BrowserUtils.toUrl(value, "https://www.youtube.com/"));
                break;
            case 7:
                BrowserUtils.openUrl(view.getContext(), BrowserUtils.toUrl(value, "https://www.instagram.com/"));
                break;
            default:
                BrowserUtils.openUrl(view.getContext(), value);
                break;
        }
    }
}
