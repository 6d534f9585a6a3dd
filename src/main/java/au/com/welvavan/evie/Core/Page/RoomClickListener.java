/*
 * When run, opens the owning session page's room under template id 97, with no extra arguments.
 */
package au.com.welvavan.evie.Core.Page;

class RoomClickListener implements Runnable {

    final SessionDetailPage owner;

    RoomClickListener(SessionDetailPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.openItem(97, owner.roomId, null);
    }
}
