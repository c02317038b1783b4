package com.sylanix.apps.tamil.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book of the store, or one of the publisher's other apps in the promotions category.
 */
public class BookData {
    public int id;

    /** Fills the book from one entry of the store's "Books". */
    public void setData(JSONObject json) throws JSONException {
        id = json.getInt("id");
    }

    /** Fills the app from one entry of the store's "Promotions". */
    public void setAppData(JSONObject json) throws JSONException {
        id = json.getInt("app_id");
    }
}
