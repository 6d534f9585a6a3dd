package au.com.welvavan.evie.Core.Page;

import au.com.welvavan.evie.Models.data.SubmitListener;

// a session from the server: parentModuleId is its template, sessionId its module, status 0 to 4
class SessionItem implements SubmitListener {

    int parentModuleId;
    int sessionId;
    int status;
    String name;

    SessionItem(Object page) {
    }

    SessionItem(String name, String sessionId) {
        this.name = name;
        this.sessionId = Integer.parseInt(sessionId.trim());
    }

    @Override
    public int getTemplateId() {
        return parentModuleId;
    }

    @Override
    public int getModuleId() {
        return sessionId;
    }
}
