/*
 * Mutable template settings filled by ItemLoader.getTemplate; subheaderItems holds rows with a
 * negative section number, and sections holds one list of ItemConfig per section number in order.
 */
package au.com.welvavan.evie.Core;

import java.util.ArrayList;

public class ItemRef {
    public int templateId;
    public int moduleId;
    public int kind;
    public int mode;
    public int style;
    public int childTemplateId;
    public int height;
    public int headerType;
    public int notesFlag;
    public int favouritesFlag;
    public boolean showBanner;
    public boolean imageOnly;
    public ArrayList<ItemConfig> subheaderItems = new ArrayList<>();
    public ArrayList<ArrayList<ItemConfig>> sections = new ArrayList<>();
}
