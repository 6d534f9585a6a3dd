/*
 * Carries optional data passed along when an item is opened: string extras and parameters, plus
 * team and module links and a navigation target, each as an IdPair.
 */
package au.com.welvavan.evie.Core;

import java.util.HashMap;
import java.util.Map;

public class ActionPayload {
    public Map<String, String> extras = new HashMap<>();
    public Map<String, String> parameters = new HashMap<>();
    public Links links = new Links();
    public Navigation navigation = new Navigation();

    public static class Links {
        public IdPair teamLink;
        public IdPair moduleLink;
    }

    public static class Navigation {
        public IdPair target;
    }
}
