package au.com.welvavan.evie.Core.base;

// what an opener hands a web page instead of its configured settings (null or -1: not given)
public class PageArguments {
    public String title;
    public String subtitle;
    public String bodyText;
    public String imageUrl;
    public int contentType = -1;
    public int layoutType = -1;
    public int imageFlag = -1;
}
