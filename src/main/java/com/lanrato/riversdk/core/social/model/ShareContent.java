/*
 * Mutable holder for share data. Fields default to empty strings, -1 and null, and each
 * constructor fills only the fields it names.
 */
package com.lanrato.riversdk.core.social.model;

/**
 * @describe 社交分享 ShareContent
 */
public class ShareContent {

    public String title = "";

    public String description = "";

    public String imageUrl = "";

    public String contentUrl = "";

    public int arg1 = -1;

    public int arg2 = -1;

    public Object obj;

    public ShareContent() {
    }

    /**
     * description and imageUrl keep their empty defaults.
     */
    public ShareContent(String title, String contentUrl) {
        this.title = title;
        this.contentUrl = contentUrl;
    }

    /**
     * The url parameter is stored in contentUrl.
     */
    public ShareContent(String title, String description, String imageUrl, String url) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = url;
    }

    /**
     * arg1, arg2 and obj are left out of this text.
     */
    @Override
    public String toString() {
        return "ShareContent{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
