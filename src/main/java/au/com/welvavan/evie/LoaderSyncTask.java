/*
 * Runs the start-up init task for the loader and hands its result code and redirect target back to
 * it.
 */
package au.com.welvavan.evie;

import au.com.welvavan.evie.Models.init.InitTask;

class LoaderSyncTask extends InitTask {

    final Loader owner;

    LoaderSyncTask(Loader owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String redirectTarget) {
        owner.onSyncResult(result, redirectTarget);
    }
}
