package com.lanrato.riversdk.core.webveiew.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of web resources the server allows to be kept on the device (the data of
 * webview_op/pull): the pages (htmls), the static resources (lists), the list version and whether
 * preloading is on (preload 1).
 */
public class CacheEntryData {

    private int version;

    private int preload;

    private List<String> htmls = new ArrayList<>();

    private List<CacheEntry> lists = new ArrayList<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPreload() {
        return preload;
    }

    public void setPreload(int preload) {
        this.preload = preload;
    }

    public List<String> getHtmls() {
        return htmls;
    }

    public void setHtmls(List<String> htmls) {
        this.htmls = htmls;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }

    public void setLists(List<CacheEntry> lists) {
        this.lists = lists;
    }

    @Override
    public String toString() {
        return "CacheEntryData{version=" + version + ", preload=" + preload + ", htmls=" + htmls
                + ", lists=" + lists + "}";
    }
}
