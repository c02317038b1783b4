/*
 * A titled list of books; flags mark the shelf or apps category.
 */
package com.sylanix.apps.tamil.data;

import java.util.List;

public class CategoryData {
    public String title;
    public String desc;
    public List<BookData> books;
    public boolean isShelf;
    public boolean isAppsCategory;
}
