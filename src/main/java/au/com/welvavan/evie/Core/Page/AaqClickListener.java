/*
 * When run, asks the owning session page to open item 102 with a new Session built from that
 * page's module and template ids.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.content.Session;

class AaqClickListener implements Runnable {

    final SessionDetailPage owner;

    AaqClickListener(SessionDetailPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.openItem(102, 0, new Session(owner.getModuleId(), owner.getTemplateId()));
    }
}
