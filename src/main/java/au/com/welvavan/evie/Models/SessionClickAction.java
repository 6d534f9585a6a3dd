/*
 * A click listener that opens the clicked view's item in a fixed target template through the
 * owning fragment.
 */
package au.com.welvavan.evie.Models;

import android.view.View;

import au.com.welvavan.evie.Core.base.BaseLayoutFragment;

public class SessionClickAction implements View.OnClickListener {

    final BaseLayoutFragment owner;
    final int targetTemplateId;

    public SessionClickAction(BaseLayoutFragment owner, int targetTemplateId) {
        this.owner = owner;
        this.targetTemplateId = targetTemplateId;
    }

    @Override
    public void onClick(View view) {
        // The view's tag must be an Integer; a tag of any other type throws ClassCastException.
        owner.openItem(targetTemplateId, (Integer) view.getTag(), null);
    }
}
