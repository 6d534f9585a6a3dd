/*
 * Retry-button handler that starts the loader's sync again.
 */
package au.com.welvavan.evie;

import android.view.View;

class LoaderRetryListener implements View.OnClickListener {

    final Loader owner;

    LoaderRetryListener(Loader owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.startSync();
    }
}
