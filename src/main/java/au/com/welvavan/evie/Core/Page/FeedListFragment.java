/*
 * Lists the articles of an RSS feed. initView reads three display flags and the feed URL from
 * module config, shows loading and starts a FeedLoadTask, which calls showArticles when it
 * finishes. showArticles swaps in the list and applies the adapter on the UI thread, and tapping a
 * row opens an ArticleFragment one nesting level deeper.
 */
package au.com.welvavan.evie.Core.Page;

import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.base.FilterableListFragment;
import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;

import com.pkmmte.pkrss.Article;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedListFragment extends FilterableListFragment {

    List<Article> articles = new ArrayList<>();
    boolean showImages;
    boolean showAuthor;
    boolean showDate;
    SimpleDateFormat dateFormat;

    @Override
    public void initView(RelativeLayout layout) {
        AppConfig config = AppConfig.getInstance(getActivity());
        showImages = config.getModuleFlag(templateInfo.templateId, moduleId, 11);
        showAuthor = config.getModuleFlag(templateInfo.templateId, moduleId, 12);
        showDate = config.getModuleFlag(templateInfo.templateId, moduleId, 13);
        // Day, short English month name and year, whatever the device locale.
        dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
        listView.setOnItemClickListener(new ArticleClickListener(this));

        showLoading();
        new FeedLoadTask(this, ApiEndpoints.resolve(config.getField(templateInfo.templateId, moduleId, 2))).execute();
    }

    void showArticles(List<Article> loaded) {
        hideLoading();
        articles = loaded;
        // articles is replaced before ApplyAdapterTask is posted, so the adapter is built from the
        // new list.
        getActivity().runOnUiThread(new ApplyAdapterTask(this));
    }

    void openArticle(int position) {
        ArticleFragment page = new ArticleFragment();
        page.setup(templateInfo, moduleId, this);
        // position indexes articles directly, so it must be a row of the current list.
        page.setArticle(articles.get(position));
        page.setNestingLevel(nestingLevel + 1);
        getPageModel().pushPage(page, nestingLevel, true);
    }
}
