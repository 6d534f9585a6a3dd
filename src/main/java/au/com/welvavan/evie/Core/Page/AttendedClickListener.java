/*
 * Sends an attendance task carrying the opposite of the attended flag held in FeedbackState.
 */
package au.com.welvavan.evie.Core.Page;

class AttendedClickListener implements Runnable {

    final SessionDetailPage owner;

    AttendedClickListener(SessionDetailPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new AttendanceTask(owner, !FeedbackState.submitted).send();
    }
}
