/*
 * Click handler that asks the owning about page to show its debug information.
 */
package au.com.welvavan.evie.Core.Page;

import android.view.View;

class BuildInfoClickListener implements View.OnClickListener {

    final AboutFragment owner;

    BuildInfoClickListener(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.showDebugInfo();
    }
}
