/*
 * Parsed store: its version and its categories in display order.
 */
package com.sylanix.apps.tamil.data;

import java.util.List;

public class StoreData {
    public int version;
    public List<CategoryData> categories;
}
