/*
 * Page description. The toolbar collapses by default, and the navigation bar object always exists.
 */
package au.com.welvavan.evie.Core.base;

public class PageInfo {
    public int type;
    public int templateId;
    public boolean collapsingToolbar = true;
    public final Bar navigationBar = new Bar();

    public static class Bar {
        public int height;
    }
}
