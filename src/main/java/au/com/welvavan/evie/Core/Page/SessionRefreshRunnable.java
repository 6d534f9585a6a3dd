/*
 * Runnable that makes the owning session list page load its sessions again.
 */
package au.com.welvavan.evie.Core.Page;

class SessionRefreshRunnable implements Runnable {

    final SessionListPage owner;

    SessionRefreshRunnable(SessionListPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loadSessions();
    }
}
