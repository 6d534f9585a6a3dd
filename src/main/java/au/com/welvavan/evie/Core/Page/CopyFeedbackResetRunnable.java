/*
 * Puts the social row back on the about page, unless the page has left its activity by the time
 * this runs.
 */
package au.com.welvavan.evie.Core.Page;

class CopyFeedbackResetRunnable implements Runnable {

    final AboutFragment owner;

    CopyFeedbackResetRunnable(AboutFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.getActivity() == null) {
            return;
        }
        owner.addSocialRow();
    }
}
