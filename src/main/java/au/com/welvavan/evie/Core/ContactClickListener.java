/*
 * Opens a contact button's value in the owning fragment's activity, picking the action by kind.
 */
package au.com.welvavan.evie.Core;

import android.view.View;

import au.com.welvavan.evie.Core.base.BaseLayoutFragment;
import au.com.welvavan.evie.Models.BrowserUtils;

// a contact button: 4 calls, 5 mails, 1 opens the website
public class ContactClickListener implements View.OnClickListener {

    final BaseLayoutFragment owner;
    final int kind;
    final String value;

    public ContactClickListener(BaseLayoutFragment owner, int kind, String value) {
        this.owner = owner;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        // Kind 4 dials value as a phone number and kind 5 starts a mail to it. Every other kind,
        // not just 1, opens value as a web address.
        switch (kind) {
            case 4:
                BrowserUtils.openPhone(owner.getActivity(), value);
                break;
            case 5:
                BrowserUtils.openMail(owner.getActivity(), value);
                break;
            default:
                BrowserUtils.openUrl(owner.getActivity(), value);
                break;
        }
    }
}
