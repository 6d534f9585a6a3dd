package au.com.welvavan.evie.Core;

import java.util.ArrayList;

public class ItemRef {
    public int templateId;
    public int childTemplateId;
    public int headerType;
    public int notesFlag;
    public int favouritesFlag;
    public boolean showBanner;
    public ArrayList<ItemConfig> subheaderItems = new ArrayList<>();
    public ArrayList<ArrayList<ItemConfig>> sections = new ArrayList<>();
}
