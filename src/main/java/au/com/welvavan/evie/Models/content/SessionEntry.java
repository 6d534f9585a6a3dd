/*
 * Pairs a session with a target session; both references are fixed at construction.
 */
package au.com.welvavan.evie.Models.content;

public class SessionEntry {

    public final Session session;
    public final Session target;

    public SessionEntry(Session session, Session target) {
        this.session = session;
        this.target = target;
    }
}
