// Stands in for PkRSS's Article (com.pkmmte.pkrss:pkrss, not served by Maven Central): one RSS item.
package com.pkmmte.pkrss;

import android.net.Uri;

/**
 * Immutable here, unlike PkRSS's Article, which has setters.
 */
public class Article {

    private final String title;
    private final String author;
    private final long date;
    private final String description;
    private final String content;
    private final Uri image;

    public Article(String title, String author, long date, String description, String content, Uri image) {
        this.title = title;
        this.author = author;
        this.date = date;
        this.description = description;
        this.content = content;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public long getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public Uri getImage() {
        return image;
    }
}
