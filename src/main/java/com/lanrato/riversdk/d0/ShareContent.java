/*
 * Mutable holder for a share's text, links, image and extras. Callers can fill the public fields
 * directly or through one of the constructors.
 */
package com.lanrato.riversdk.d0;

import android.net.Uri;

/**
 * @ClassName: ShareContent
 * @Description: 分享内容
 */

public class ShareContent {
    /**
     * The four text fields start as empty strings, so they are null only when a constructor is
     * given null.
     */
    public String title = "";
    public String description = "";
    public String imageUrl = "";
    public String contentUrl = "";
    public Uri imageUri;
    public Object extra;
    /**
     * Both int fields start at -1, and no constructor here changes them.
     */
    public int contentType = -1;
    public int contentFlags = -1;

    @Override
    public String toString() {
        // Prints only the four text fields; imageUri, extra, contentType and contentFlags are left
        // out.
        return "ShareContent{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }

    public ShareContent() {}

    /**
     * Description and imageUrl stay empty and imageUri stays null.
     */
    public ShareContent(String title, String contentUrl) {
        this.title = title;
        this.contentUrl = contentUrl;
    }

    public ShareContent(String title, String description, String imageUrl, String contentUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
    }

    public ShareContent(String title, String description, String imageUrl, String contentUrl, Uri imgUri) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.contentUrl = contentUrl;
        this.imageUri = imgUri;
    }
}
