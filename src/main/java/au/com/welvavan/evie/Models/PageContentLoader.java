package au.com.welvavan.evie.Models;

import android.content.Context;

// told when a page's content has finished loading
public abstract class PageContentLoader {

    protected final Context context;

    public PageContentLoader(Context context) {
        this.context = context;
    }

    public abstract void done();
}
