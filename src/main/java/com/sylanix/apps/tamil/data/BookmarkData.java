package com.sylanix.apps.tamil.data;

/**
 * One record of the shelf or bookmark strings: fields separated by "~", the book id first.
 */
public class BookmarkData {
    public int bookId;

    /** Throws NumberFormatException when the id does not parse. */
    public void setData(String record) {
        bookId = Integer.parseInt(record.split("~")[0]);
    }
}
