/*
 * Holder for a book's menu: its sections and their chapter titles.
 */
package com.sylanix.apps.tamil.data;

public class BookMeta {
    public int id;
    public String title;
    public boolean hasImages;
    public SectionMeta[] sections;
}
