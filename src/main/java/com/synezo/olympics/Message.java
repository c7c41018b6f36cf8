/*
 * Holds one feed entry as four strings that start null and are set one at a time through the
 * setters, as the feed parser's listeners do.
 */
package com.synezo.olympics;

/**
 * One feed entry: its title, description, the story's address and its image URL.
 */
public class Message {
    private String title;
    private String link;
    private String description;
    private String enclosure;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(String enclosure) {
        this.enclosure = enclosure;
    }

    /**
     * Copies all four fields, so the parser can keep reusing and overwriting its scratch instance
     * after adding the copy to its list.
     */
    public Message copy() {
        Message copy = new Message();
        copy.title = title;
        copy.link = link;
        copy.description = description;
        copy.enclosure = enclosure;
        return copy;
    }
}
