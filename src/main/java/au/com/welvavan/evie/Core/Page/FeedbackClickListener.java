/*
 * Opens the template 201 item for the page's feedback session, passing a Session made from the
 * page's own module and template ids.
 */
package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.content.Session;

class FeedbackClickListener implements Runnable {

    final SessionDetailPage owner;

    FeedbackClickListener(SessionDetailPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.openItem(201, owner.feedbackSessionId, new Session(owner.getModuleId(), owner.getTemplateId()));
    }
}
