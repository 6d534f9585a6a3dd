package au.com.welvavan.evie.Core.base;

public class PageInfo {
    public int type;
}
