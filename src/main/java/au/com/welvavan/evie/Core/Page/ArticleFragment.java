/*
 * Shows one RSS article as a web page. createView reads three module flags (image, author, date)
 * and builds the date format before delegating to the base class. The header text, the header
 * image and the HTML body then consult those flags and the article. setArticle must be called
 * before the view is built, because every override dereferences article directly. Links beginning
 * with http or www open through BrowserUtils.
 */
package au.com.welvavan.evie.Core.Page;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import au.com.welvavan.evie.Core.base.BaseWebPage;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BrowserUtils;
import au.com.welvavan.evie.Models.ScalableImageView;

import com.pkmmte.pkrss.Article;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import za.co.Pridwinprep.pridwinprep.R;

public class ArticleFragment extends BaseWebPage {

    protected Article article;
    protected boolean showImage;
    protected boolean showAuthor;
    protected boolean showDate;
    /**
     * English pattern: unpadded day, full month name, four-digit year, hour from 1 to 12,
     * two-digit minutes and the AM/PM marker with no space before it.
     */
    protected SimpleDateFormat dateFormat;

    @Override
    protected View createView(LayoutInflater layoutInflater) {
        // The flags and the format are set before delegating to the base createView, so they exist
        // before any header override runs.
        AppConfig appConfig = AppConfig.getInstance(getActivity());
        showImage = appConfig.getModuleFlag(templateInfo.templateId, moduleId, 11);
        showAuthor = appConfig.getModuleFlag(templateInfo.templateId, moduleId, 12);
        showDate = appConfig.getModuleFlag(templateInfo.templateId, moduleId, 13);

        dateFormat = new SimpleDateFormat("d MMMM yyyy h:mmaaa", Locale.ENGLISH);

        return super.createView(layoutInflater);
    }

    @Override
    protected void setHeaderText() {
        // Subtitles are ordered author, then date, keeping whichever are present; with neither, a
        // plain title subheader is used.
        String author = null;
        if(showAuthor) {
            author = "By " + article.getAuthor();
        }

        String day = null;
        if(showDate) {
            try {
                // Any exception while building or formatting the date leaves day null, so the date
                // subtitle is simply left out.
                Date rssDate = new Date(article.getDate());
                day = dateFormat.format(rssDate);
            } catch (Exception e) {
                // we will just leave label blank
            }
        }

        if(author != null && day != null) {
            addSubheaderWithSubtitles(article.getTitle(), new String[] {author, day});
        } else if(author != null) {
            addSubheaderWithSubtitles(article.getTitle(), new String[] {author});
        } else if(day != null) {
            addSubheaderWithSubtitles(article.getTitle(), new String[] {day});
        } else {
            addSubheader(article.getTitle());
        }
    }

    @Override
    protected void loadHeaderImage(RelativeLayout headerBox, ScalableImageView headerImage, int headerImageW) {
        // The article image is used only when the flag is on, the image is non-null and its string
        // form is non-empty; otherwise the base class chooses the header.
        if(showImage && article.getImage() != null && !TextUtils.isEmpty(article.getImage().toString())) {
            headerImage.ratio = AppConfig.getInstance(getActivity()).getHeaderRatio();
            Picasso.get().load(article.getImage().toString()).placeholder(R.drawable.header_generic_2).into(headerImage);
        } else {
            super.loadHeaderImage(headerBox, headerImage, headerImageW);
        }
    }

    public void setArticle(Article item) {
        article = item;
    }

    /**
     * Returns true only for URLs starting with "http" (which also covers "https") or "www", after
     * opening them externally. Every other URL returns false, leaving it to the caller.
     */
    @Override
    protected boolean handleLink(String url) {
        if(url.startsWith("http") || url.startsWith("www")) {
            BrowserUtils.openUrl(getActivity(), url);
            return true;
        }

        return false;
    }

    @Override
    public void loadHtml() {

        // Null or empty content loads nothing. Otherwise the content is wrapped in a UTF-8 page
        // with a viewport fixed at scale 1 and a 94% wide wrapper with 3% padding. The page also
        // carries an applyPadding(ratio) script that sets the body's top padding to window width
        // times ratio; for example, a ratio of 0.5 on a 400px window gives 200px.
        String content = article.getContent();

        if(!TextUtils.isEmpty(content)) {

            webView.loadDataWithBaseURL(
                    null,
                    "<html><head>" +
                            "<meta http-equiv=Content-Type content='text/html; charset=utf-8'/>" +
                            "<meta name=viewport content='width=device-width, initial-scale=1, maximum-scale=1 user-scalable=no'>" +
                            "<title></title><style>" +
                            "body,html{font-family:Arial,Helvetica,sans-serif;font-size:medium;margin:0}" +
                            ".main-wrapper{width:94%;min-height:94%;margin:0 auto;padding:3%}" +
                            "</style>" +
                            "</head>" +
                            "<body>" +
                            "<div class='main-wrapper'>" +
                            content +
                            "</div>" +
                            "</body>" +
                            "<script type='text/javascript'>function applyPadding(ratio){ document.getElementsByTagName('body')[0].style.paddingTop = (window.innerWidth * ratio) + 'px'; }</script></html>",
                    "text/html",
                    "UTF-8",
                    null);
        }
    }
}
