package au.com.welvavan.evie.Core.Page;

class SessionItem2 extends SessionItem {

    SessionItem2(InteractiveSessionsPage page) {
        super(page);
    }
}
