package au.com.welvavan.evie.Models;

import au.com.welvavan.evie.Models.content.Session;

import java.util.ArrayList;

// items that share a category, under its name
public class SessionGroup {

    public final String title;
    public final ArrayList<Session> items = new ArrayList<>();

    public SessionGroup(String title) {
        this.title = title;
    }
}
