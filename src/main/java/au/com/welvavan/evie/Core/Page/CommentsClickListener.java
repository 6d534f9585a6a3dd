package au.com.welvavan.evie.Core.Page;

class CommentsClickListener implements Runnable {

    final SessionDetailPage owner;

    CommentsClickListener(SessionDetailPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.openItem(220, 1, null);
    }
}
