/*
 * Application object that holds the parsed store catalogue and the current book, and gives
 * activities shared helpers for preferences, files and connectivity. On start it registers the
 * daily notification job creator and schedules that job. loadStoreJSON reads store.json from
 * assets or the files dir into StoreData. It puts an optional shelf category first, then the JSON
 * categories, then a promotions category last; refreshShelfCategory and setBookData later work on
 * that list. The shelf and bookmarks live in SharedPreferences as records split by "~~", with
 * fields split by "~" and the book id first. The rating prompt counters live in the same
 * preference file and are tied to the app's versionCode.
 */
package com.sylanix.apps.tamil;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evernote.android.job.JobManager;
import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.BookMeta;
import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.data.CategoryData;
import com.sylanix.apps.tamil.data.SectionMeta;
import com.sylanix.apps.tamil.data.StoreData;
import com.sylanix.apps.tamil.notif.DailyNotificationJob;
import com.sylanix.apps.tamil.notif.DailyNotificationJobCreator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderApplication extends Application {
    /**
     * Null until loadStoreJSON runs. setBookData checks for null, but refreshShelfCategory reads
     * storeData.categories directly whenever the shelf is non-empty, so the store must be loaded
     * before calling it.
     */
    public StoreData storeData;
    /**
     * Set by setBookData to the BookData object held in the store lists. It keeps its old value
     * when no id matches.
     */
    public BookData bookData;

    public boolean hasBookDownloaded = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The creator has to be registered with JobManager before scheduleJob, so the library can
        // build the job when it fires.
        JobManager.create(this).addJobCreator(new DailyNotificationJobCreator());
        DailyNotificationJob.scheduleJob();
    }

    /**
     * Returns true on every third call while the user has neither rated nor declined. For example,
     * after a version change: first call sets the count to 1 and returns false, second call 1→2
     * and false, third call sees 2 > 1, resets to 0 and returns true, and the cycle repeats. Once
     * rated or denied, the count still grows but true never comes back until versionCode rises.
     * Any exception, such as a failed package lookup, yields false.
     */
    public boolean canRatingNowShown() {
        SharedPreferences prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            // The stored version defaults to 0, so the first run of any install takes this branch.
            if (pInfo.versionCode > prefs.getInt(AppConstants.RATEUS_APP_CURRENT_VERSION_NO, 0)) {
                resetRateusParams();

                // resetRateusParams has just zeroed the count in the same preference file. This
                // later apply overrides it in memory, so the count ends at 1 and this call counts
                // as the first open.
                setTotalTimesOpened(1);
            } else {
                boolean hasRatedAlready = prefs.getBoolean(AppConstants.RATEUS_HAS_USER_RATED, false);
                boolean hasRateDenied = prefs.getBoolean(AppConstants.RATEUS_HAS_USER_DENIED, false);
                int totalTimesOpened = prefs.getInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, 0);

                if (!hasRatedAlready && !hasRateDenied) {
                    if (totalTimesOpened > 1) {
                        resetTotalTimesOpened();

                        return true;
                    }
                }

                // Runs on every non-prompting call, including after the user has rated or
                // declined, so the counter keeps growing in that state.
                setTotalTimesOpened(prefs.getInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, 0) + 1);
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Called by canRatingNowShown when it returns true, so the next prompt needs three more calls.
     */
    public void resetTotalTimesOpened() {
        SharedPreferences.Editor prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE).edit();
        prefs.putInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, 0);
        prefs.apply();
    }

    /**
     * Once set, canRatingNowShown stops returning true until a newer versionCode triggers
     * resetRateusParams.
     */
    public void setUserRated() {
        SharedPreferences.Editor prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE).edit();
        prefs.putBoolean(AppConstants.RATEUS_HAS_USER_RATED, true);
        prefs.apply();
    }

    public void setUserDenied() {
        SharedPreferences.Editor prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE).edit();
        prefs.putBoolean(AppConstants.RATEUS_HAS_USER_DENIED, true);
        prefs.apply();
    }

    public int getTotalTimesOpened() {
        SharedPreferences prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE);
        return prefs.getInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, 0);
    }

    public void setTotalTimesOpened(int value) {
        SharedPreferences.Editor prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE).edit();
        prefs.putInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, value);
        prefs.apply();
    }

    /**
     * Writes all four rating values through one editor in a single apply. If the package lookup
     * fails, the version is not stored, so the next canRatingNowShown again sees a newer version
     * and resets again.
     */
    private void resetRateusParams() {
        SharedPreferences.Editor prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE).edit();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            prefs.putInt(AppConstants.RATEUS_APP_CURRENT_VERSION_NO, pInfo.versionCode);
        } catch (Exception e) {
        }

        prefs.putBoolean(AppConstants.RATEUS_HAS_USER_RATED, false);
        prefs.putBoolean(AppConstants.RATEUS_HAS_USER_DENIED, false);
        prefs.putInt(AppConstants.RATEUS_TOTAL_TIMES_OPENED, 0);

        prefs.apply();
    }

    public int getExitPopupIndex() {
        // Uses a separate preference file from the rating, shelf and bookmark data.
        SharedPreferences prefs = getSharedPreferences("sylanix.tamil.calendar", MODE_PRIVATE);
        return prefs.getInt(AppConstants.EXIT_POPUP_SHOWN_INDEX, 0);
    }

    public void setExitPopupIndex(int value) {
        SharedPreferences.Editor prefs = getSharedPreferences("sylanix.tamil.calendar", MODE_PRIVATE).edit();
        prefs.putInt(AppConstants.EXIT_POPUP_SHOWN_INDEX, value);
        // commit writes synchronously, unlike the apply calls elsewhere, so the index is on disk
        // when this returns.
        prefs.commit();
    }

    /**
     * Returns min inclusive to max exclusive: min 2, max 5 gives 2, 3 or 4. max must be greater
     * than min, or Random.nextInt throws IllegalArgumentException for a non-positive bound.
     */
    public int getRandomNo(int min, int max) {
        Random r = new Random();

        return r.nextInt(max - min) + min;
    }

    /**
     * Linear search over every category, shelf included. The first book with a matching id wins.
     * Because the shelf holds the same BookData objects as the other categories, either match
     * gives the same object.
     */
    public void setBookData(int bookId) {
        if (storeData != null) {
            for (int i = 0; i < storeData.categories.size(); i++) {
                CategoryData cs = storeData.categories.get(i);

                for (int j = 0; j < cs.books.size(); j++) {
                    BookData bs = cs.books.get(j);

                    if (bs.id == bookId) {
                        bookData = bs;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Seeds the shelf with a single record for book 1039 only when the key is absent. An existing
     * value, even an empty string, is never overwritten.
     */
    public void addPackagedBookToShelf() {
        SharedPreferences prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE);

        String key = "APP_PREF_ALL_READS";

        if (!prefs.contains(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, "1039~1~1~0~0~2~0~false");
            editor.apply();
        }
    }

    /**
     * Rebuilds the shelf category in place. It keeps its first book, then appends the stored shelf
     * books from the last stored id to the first. Each id is looked up only in the categories
     * after index 0, so an id found only in the shelf, such as 1039, which loadStoreJSON keeps out
     * of every JSON category, is not re-added. Ids with no match are skipped.
     */
    public void refreshShelfCategory() {
        List<Integer> shelfBookIds = getShelfBookIds();

        // An empty shelf leaves every category unchanged.
        if (shelfBookIds.size() > 0) {
            CategoryData shelfBooksCategory = storeData.categories.get(0);

            // Index 0 is the shelf only when loadStoreJSON found shelf ids. Otherwise it is the
            // first JSON category, which this check leaves alone.
            if (shelfBooksCategory.isShelf) {
                if (shelfBooksCategory.books.size() > 0) {
                    BookData promoBook = shelfBooksCategory.books.get(0);

                    shelfBooksCategory.books.clear();

                    shelfBooksCategory.books.add(promoBook);

                    // Reverse order puts the last record of APP_PREF_ALL_READS directly after the
                    // kept first book.
                    for (int i = shelfBookIds.size() - 1; i >= 0; i--) {
                        int id = shelfBookIds.get(i);

                        boolean isFound = false;

                        for (int j = 1; j < storeData.categories.size(); j++) {
                            CategoryData cs = storeData.categories.get(j);

                            for (int k = 0; k < cs.books.size(); k++) {
                                BookData bs = cs.books.get(k);

                                if (bs.id == id) {
                                    shelfBooksCategory.books.add(bs);

                                    isFound = true;
                                    break;
                                }
                            }

                            if (isFound) {
                                break;
                            }
                        }
                    }

                    storeData.categories.set(0, shelfBooksCategory);
                }
            }
        }
    }

    /**
     * Replaces storeData on every call, so a failed read leaves a new StoreData with categories
     * still null. A JSON error part-way leaves whatever categories were already added. The
     * resulting order is: shelf category (only if shelf ids exist), JSON categories in file order,
     * promotions last.
     */
    public void loadStoreJSON(Context context, boolean openFromAssets) {
        storeData = new StoreData();

        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        try {
            if (openFromAssets) {
                inputStream = context.getAssets().open("store.json");
            } else {
                inputStream = new FileInputStream(context.getFilesDir().getAbsolutePath() + "/store.json");
            }

            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();

            String str;
            while ((str = reader.readLine()) != null) {
                // Lines are joined without separators; the JSON parser does not need the line
                // breaks.
                builder.append(str);
            }

            try {
                JSONObject jObj = new JSONObject(builder.toString());

                // version, Books, Categories and Promotions are all required; a missing key throws
                // JSONException and stops parsing at that point.
                storeData.version = jObj.getInt("version");

                storeData.categories = new ArrayList<>();

                JSONArray jBooksArray = jObj.getJSONArray("Books");
                List<BookData> allBooks = new ArrayList<>();

                // Read all Books from store
                for (int i = 0; i < jBooksArray.length(); i++) {
                    BookData bs = new BookData();
                    bs.setData(jBooksArray.getJSONObject(i));

                    allBooks.add(bs);
                }

                // Create Shelf category with the books already in shelf
                List<Integer> shelfBookIds = getShelfBookIds();

                // With no shelf records, no shelf category is made and the JSON categories start
                // at index 0.
                if (shelfBookIds.size() > 0) {
                    CategoryData cs = new CategoryData();
                    cs.title = "தங்கள் லைப்ரரி";
                    cs.desc = "";
                    cs.books = new ArrayList<>();
                    cs.isShelf = true;
                    cs.isAppsCategory = false;

                    // Add all selected books in the list
                    for (int i = 0; i < shelfBookIds.size(); i++) {
                        for (int j = 0; j < allBooks.size(); j++) {
                            if (shelfBookIds.get(i) == allBooks.get(j).id) {
                                cs.books.add(allBooks.get(j));
                            }
                        }
                    }

                    storeData.categories.add(cs);
                }

                JSONArray jArray = jObj.getJSONArray("Categories");

                for (int i = 0; i < jArray.length(); i++) {
                    CategoryData cs = new CategoryData();

                    // The category is added before its fields are read, so if name, desc or
                    // book_ids is missing, a half-filled category stays in the list.
                    storeData.categories.add(cs);

                    JSONObject jCategory = jArray.getJSONObject(i);

                    cs.title = jCategory.getString("name");
                    cs.desc = jCategory.getString("desc");
                    cs.books = new ArrayList<>();
                    cs.isAppsCategory = false;
                    cs.isShelf = false;

                    JSONArray jsonArray = jCategory.getJSONArray("book_ids");
                    for (int k = 0; k < jsonArray.length(); k++) {
                        int bookId = jsonArray.getInt(k);

                        // Ids listed under a category but absent from Books are ignored.
                        for (int l = 0; l < allBooks.size(); l++) {
                            if (allBooks.get(l).id == bookId) {
                                // Book 1039 is kept out of every store category; it is the book
                                // seeded onto the shelf and read by loadMenuData from assets.
                                if (allBooks.get(l).id != 1039) {
                                    cs.books.add(allBooks.get(l));
                                }
                            }
                        }
                    }
                }

                jArray = jObj.getJSONArray("Promotions");

                // The promotions category is built with setAppData instead of setData and is
                // flagged isAppsCategory.
                CategoryData cs = new CategoryData();

                cs.title = "எமது பிற செயலிகள்";
                cs.desc = "எமது பிற செயலிகள் தொகுப்பு";
                cs.books = new ArrayList<>();
                cs.isAppsCategory = true;
                cs.isShelf = false;

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jPromotion = jArray.getJSONObject(i);

                    BookData bs = new BookData();
                    bs.setAppData(jPromotion);

                    cs.books.add(bs);
                }

                storeData.categories.add(cs);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The null checks cover an open that failed before the reader or stream objects were
            // made. If one close throws, the later closes are skipped.
            try {
                if (reader != null) {
                    reader.close();
                }

                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins directory and name with "/" and only checks that the path exists.
     */
    public boolean hasLocalAssetFile(String filePath, String fileName) {
        return new File(filePath + "/" + fileName).exists();
    }

    /**
     * Prefers the downloaded store.json in the files dir and falls back to the packaged asset.
     * Each Books entry is matched by lowercasing its whole JSON text, field names included, so a
     * term found in a field name matches every book that has that field. Results come straight
     * from Books, so book 1039 can be returned, and the list is empty on any read or parse
     * failure.
     */
    public List<BookData> searchStoreData(Context context, String text) {
        List<BookData> books = new ArrayList<>();

        // Empty text returns an empty list without opening any file.
        if (text.length() > 0) // Search only if search text is atleast 1 character length
        {
            text = text.toLowerCase();

            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;

            try {
                if (!hasLocalAssetFile(context.getFilesDir().getAbsolutePath(), "store.json")) {
                    inputStream = context.getAssets().open("store.json");
                } else {
                    inputStream = new FileInputStream(context.getFilesDir().getAbsolutePath() + "/store.json");
                }
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();

                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str);
                }

                try {
                    JSONObject jObj = new JSONObject(builder.toString());
                    JSONArray jArray = jObj.getJSONArray("Books");

                    for (int i = 0; i < jArray.length(); i++) {
                        if (jArray.getJSONObject(i).toString().toLowerCase().contains(text)) {
                            BookData bs = new BookData();
                            bs.setData(jArray.getJSONObject(i));

                            books.add(bs);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }

                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return books;
    }

    /**
     * Parses the first field of each record. For example,
     * "12~1~1~0~0~2~0~false~~1039~1~1~0~0~2~0~false" gives [12, 1039]. A non-numeric id stops
     * parsing, and the ids read before it are still returned.
     */
    public List<Integer> getShelfBookIds() {
        List<Integer> ids = new ArrayList<>();

        try {
            SharedPreferences prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE);
            String libBooks = prefs.getString("APP_PREF_ALL_READS", "");

            if (libBooks.length() > 0) {
                String[] records = libBooks.split("~~");

                for (String record : records) {
                    if (record.length() > 0) {
                        String[] fields = record.split("~");

                        ids.add(Integer.parseInt(fields[0]));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ids;
    }

    /**
     * Bookmarks use their own key in the same file and the same "~~" record split; each record is
     * parsed by BookmarkData.setData. A failing record ends the loop and keeps the earlier ones.
     */
    public List<BookmarkData> getBookmarks() {
        List<BookmarkData> list = new ArrayList<>();

        try {
            SharedPreferences prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE);
            String bookmarks = prefs.getString("APP_PREF_BOOKMARKS", "");

            if (bookmarks.length() > 0) {
                String[] items = bookmarks.split("~~");

                for (String s : items) {
                    if (s.length() > 0) {
                        BookmarkData b = new BookmarkData();
                        b.setData(s);

                        list.add(b);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the same records as getShelfBookIds, in the same order, but parses each one fully as
     * BookmarkData.
     */
    public List<BookmarkData> getShelfBooks() {
        List<BookmarkData> libraryBooks = new ArrayList<>();

        try {
            SharedPreferences prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE);
            String libBooks = prefs.getString("APP_PREF_ALL_READS", "");

            if (libBooks.length() > 0) {
                String[] records = libBooks.split("~~");

                for (String record : records) {
                    if (record.length() > 0) {
                        BookmarkData libraryBook = new BookmarkData();
                        libraryBook.setData(record);

                        libraryBooks.add(libraryBook);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return libraryBooks;
    }

    /**
     * Book 1039 is read from assets as "1039.json"; any other id, for example 57, from
     * files/57/57.json. A missing file or bad JSON is printed and the BookMeta is still returned,
     * holding only the fields set before the failure.
     */
    public BookMeta loadMenuData(Context context, int bookId) {
        BookMeta bookMeta = new BookMeta();

        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;

        try {
            if (bookId == 1039) {
                inputStream = context.getAssets().open(bookId + ".json");
            } else {
                inputStream = new FileInputStream(context.getFilesDir().getAbsolutePath() + "/" + bookId + "/" + bookId + ".json");
            }

            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();

            String str;
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }

            try {
                JSONObject jObj = new JSONObject(builder.toString());

                bookMeta.id = jObj.getInt("book_id");
                bookMeta.title = jObj.getString("title");
                bookMeta.hasImages = jObj.getBoolean("has_images");

                JSONArray jSectionArray = jObj.getJSONArray("sections");

                // The array is sized before filling, so a section that fails to parse leaves it
                // and every later slot null.
                bookMeta.sections = new SectionMeta[jSectionArray.length()];

                for (int i = 0; i < bookMeta.sections.length; i++) {
                    JSONObject jSection = jSectionArray.getJSONObject(i);

                    bookMeta.sections[i] = new SectionMeta();
                    bookMeta.sections[i].id = jSection.getInt("id");
                    bookMeta.sections[i].title = jSection.getString("title");

                    JSONArray jChaptersArray = jSection.getJSONArray("chapters");

                    bookMeta.sections[i].chapters = new String[jChaptersArray.length()];

                    for (int j = 0; j < bookMeta.sections[i].chapters.length; j++) {
                        bookMeta.sections[i].chapters[j] = jChaptersArray.getString(j);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bookMeta;
    }

    /**
     * Returns true as soon as any network reports CONNECTED. A missing service or a null list
     * gives false.
     */
    public boolean hasConnectedToNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager != null) {
            NetworkInfo[] networkInfos = connManager.getAllNetworkInfo();

            if (networkInfos != null) {
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns epoch milliseconds for the moment one hour after the call.
     */
    public long getNextHourOfDayInMillis() {
        Calendar calendar = Calendar.getInstance();   // this takes current date
        calendar.setTime(new Date());
        // The same time one hour on: at 14:30 it gives 15:30, at 23:30 00:30 the next day.
        calendar.add(Calendar.HOUR, 1);

        return calendar.getTimeInMillis();
    }

    public String getImageContentPath() {
        return "";
    }

    /**
     * Defaults to false, so gesture help shows until userHadShownGesturesHelp is called. The flag
     * is never cleared here, not even by resetRateusParams.
     */
    public boolean hasUserShownGestureHelp() {
        SharedPreferences prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE);
        return prefs.getBoolean("USER_HAD_SHOWN_GESTURES_HELP", false);
    }

    public void userHadShownGesturesHelp() {
        SharedPreferences.Editor prefs = getSharedPreferences("sylanix.raniMangammal.history", MODE_PRIVATE).edit();
        prefs.putBoolean("USER_HAD_SHOWN_GESTURES_HELP", true);
        prefs.apply();
    }
}
