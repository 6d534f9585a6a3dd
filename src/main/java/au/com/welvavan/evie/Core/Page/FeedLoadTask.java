/*
 * Downloads an RSS feed off the main thread, parses it with a pull parser into Article objects and
 * hands the list to the owning FeedListFragment. Each item start tag opens a map of tag texts,
 * filled from the tags named in TEXT_TAGS and from url attributes of media or enclosure tags, and
 * the matching end tag turns that map into an Article. A null URL or failed fetch gives an empty
 * list.
 */
package au.com.welvavan.evie.Core.Page;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;

import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.DeviceUtils;

import com.pkmmte.pkrss.Article;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class FeedLoadTask extends AsyncTask<Void, Void, List<Article>> {

    /**
     * Names are padded with spaces so the check on " " + name + " " matches whole tag names only,
     * e.g. title but not tit.
     */
    private static final String TEXT_TAGS = " title author dc:creator pubDate description content:encoded ";

    final FeedListFragment owner;
    private final String url;

    FeedLoadTask(FeedListFragment owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    // An unreadable feed gives no articles
    @Override
    protected List<Article> doInBackground(Void... params) {
        List<Article> articles = new ArrayList<>();
        String xml = url == null ? null : DeviceUtils.fetchText(url);
        if (xml == null) {
            return articles;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName keeps prefixes, so dc:creator and
            // content:encoded match literally.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            Map<String, String> item = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG && "item".equals(name)) {
                    item = new HashMap<>();
                } else if (event == XmlPullParser.START_TAG && item != null) {
                    String link = parser.getAttributeValue(null, "url");
                    // A url attribute on a media: tag or an enclosure becomes the image; a later
                    // one in the same item replaces an earlier one.
                    if (link != null && (name.startsWith("media:") || "enclosure".equals(name))) {
                        item.put("image", link);
                    } else if (TEXT_TAGS.contains(" " + name + " ")) {
                        item.put(name, parser.nextText().trim());
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(name) && item != null) {
                    articles.add(toArticle(item));
                    item = null;
                }
            }
        } catch (Exception ex) {
            AppLog.error("Feed unreadable: " + ex.getMessage());
        }
        return articles;
    }

    private static Article toArticle(Map<String, String> item) {
        long date = 0;
        try {
            // A missing pubDate is read as an empty string, which fails to parse, so a missing or
            // badly formed date leaves 0.
            date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(text(item, "pubDate")).getTime();
        } catch (ParseException ex) {
            AppLog.error("Feed date unreadable: " + text(item, "pubDate"));
        }
        String description = text(item, "description");
        // content:encoded falls back to description and author to dc:creator; other missing texts
        // become empty strings, and the image stays null without a link.
        String content = item.containsKey("content:encoded") ? item.get("content:encoded") : description;
        String author = item.containsKey("author") ? item.get("author") : text(item, "dc:creator");
        return new Article(text(item, "title"), author, date, description, content,
                item.containsKey("image") ? Uri.parse(item.get("image")) : null);
    }

    private static String text(Map<String, String> item, String key) {
        return item.containsKey(key) ? item.get(key) : "";
    }

    @Override
    protected void onPostExecute(List<Article> articles) {
        // A detached fragment gets nothing.
        if (owner.getActivity() != null) {
            owner.showArticles(articles);
        }
    }
}
