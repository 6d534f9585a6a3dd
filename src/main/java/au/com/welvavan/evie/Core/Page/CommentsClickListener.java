/*
 * When run, asks the owning session page to open the comments template with argument 1 and no
 * item.
 */
package au.com.welvavan.evie.Core.Page;

class CommentsClickListener implements Runnable {

    final SessionDetailPage owner;

    CommentsClickListener(SessionDetailPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.openItem(PageFragment.COMMENTS_TEMPLATE, 1, null);
    }
}
