package com.ad.push;

/**
 * One pushed message: the id of its folder, its text and the page it links to.
 */
public class PushItem {
    /**
     * A plain holder with no checks: any field stays null until its setter is called.
     */
    private String id;
    private String text;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
