/*
 * One menu section: its id, its title and its chapter titles.
 */
package com.sylanix.apps.tamil.data;

public class SectionMeta {
    public int id;
    public String title;
    public String[] chapters;
}
