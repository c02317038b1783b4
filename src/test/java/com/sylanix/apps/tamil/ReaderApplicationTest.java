/*
 * Robolectric tests of ReaderApplication: store loading, shelf and bookmark parsing, book
 * selection, search, book menus, the rating-prompt counter and small helpers. Each test uses the
 * application instance Robolectric creates. Tests edit its history preferences directly and write
 * JSON files under the files directory, which makes the app read those files instead of the
 * packaged assets. Several tests depend on call order. For example, the packaged book must be
 * seeded onto the shelf before the store is reloaded, or no shelf category appears first.
 */
package com.sylanix.apps.tamil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.BookMeta;
import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.data.CategoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderApplicationTest {
    /**
     * The tests rely on Robolectric giving each test a new application with empty preferences and
     * files. The first test, for instance, expects no shelf category before seeding.
     */
    private final ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();

    /**
     * This is the preference file the app reads for shelf records, bookmarks and rating flags, so
     * tests can set those values by hand.
     */
    private SharedPreferences history() {
        return app.getSharedPreferences("sylanix.raniMangammal.history", Context.MODE_PRIVATE);
    }

    /**
     * The path is relative to the files directory, and parent folders such as "1001" are created
     * first. FileWriter overwrites any existing file.
     */
    private void write(String path, String text) throws IOException {
        File file = new File(app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static List<Integer> ids(List<BookData> books) {
        List<Integer> ids = new ArrayList<>();
        for (BookData book : books) {
            ids.add(book.id);
        }
        return ids;
    }

    @Test
    public void storeFromAssetsListsShelfFirstKeepsPackagedBookOutAndPromotionsLast() {
        // Before any seeding, the store from assets has three categories and none of them is a
        // shelf.
        app.loadStoreJSON(app, true);
        assertEquals(1, app.storeData.version);
        assertEquals(3, app.storeData.categories.size());
        assertFalse(app.storeData.categories.get(0).isShelf);

        // After 1039 is seeded, a reload puts a shelf category first, making four. 1039 appears
        // only there; the next two categories hold 1001, then 1002 and 1003, and the apps category
        // with 2001 comes last.
        app.addPackagedBookToShelf();
        app.loadStoreJSON(app, true);
        List<CategoryData> categories = app.storeData.categories;
        assertEquals(4, categories.size());
        assertTrue(categories.get(0).isShelf);
        assertEquals(Arrays.asList(1039), ids(categories.get(0).books));
        assertEquals(Arrays.asList(1001), ids(categories.get(1).books));
        assertEquals(Arrays.asList(1002, 1003), ids(categories.get(2).books));
        assertTrue(categories.get(3).isAppsCategory);
        assertEquals(Arrays.asList(2001), ids(categories.get(3).books));
    }

    @Test
    public void storeFromFilesDirIsReadWhenNotFromAssets() throws IOException {
        // book_ids [5] resolves to the Books entry with id 5. With an empty Promotions array, the
        // second category is expected to hold no books.
        write("store.json", "{\"version\": 7, \"Books\": [{\"id\": 5}], "
                + "\"Categories\": [{\"name\": \"n\", \"desc\": \"d\", \"book_ids\": [5]}], \"Promotions\": []}");
        app.loadStoreJSON(app, false);
        assertEquals(7, app.storeData.version);
        assertEquals(Arrays.asList(5), ids(app.storeData.categories.get(0).books));
        assertTrue(app.storeData.categories.get(1).books.isEmpty());
    }

    @Test
    public void packagedBookIsSeededOnceAndNotAfterTheShelfWasEmptied() {
        app.addPackagedBookToShelf();
        assertEquals(Arrays.asList(1039), app.getShelfBookIds());

        // Once a shelf record string has been stored, even an emptied one, seeding again is
        // expected to leave the shelf empty. Seeding happens only while nothing has been stored.
        history().edit().putString("APP_PREF_ALL_READS", "").apply();
        app.addPackagedBookToShelf();
        assertTrue(app.getShelfBookIds().isEmpty());
    }

    @Test
    public void shelfRecordsAndBookmarksKeepTheRecordsBeforeABadId() {
        // Records are joined by "~~" and fields by "~". Parsing is expected to stop at the record
        // whose id is "x", so 1039 and 1001 are kept and 1002 after it is dropped.
        String records = "1039~1~1~0~0~2~0~false~~1001~3~2~~x~1~~1002~1";
        history().edit().putString("APP_PREF_ALL_READS", records).putString("APP_PREF_BOOKMARKS", records).apply();

        assertEquals(Arrays.asList(1039, 1001), app.getShelfBookIds());
        // The same string goes into both keys because shelf records and bookmarks are expected to
        // parse the same way.
        for (List<BookmarkData> list : Arrays.asList(app.getShelfBooks(), app.getBookmarks())) {
            assertEquals(2, list.size());
            assertEquals(1039, list.get(0).bookId);
            assertEquals(1001, list.get(1).bookId);
        }
    }

    @Test
    public void selectingABookFindsItByIdAndKeepsTheLastOneOtherwise() {
        // The store must be loaded before selecting a book. 9999 is not in it, so the earlier
        // selection, 1002, stays.
        app.loadStoreJSON(app, true);
        app.setBookData(1002);
        assertEquals(1002, app.bookData.id);

        app.setBookData(9999);
        assertEquals(1002, app.bookData.id);
    }

    @Test
    public void searchMatchesInAnyCaseAndEmptyTextFindsNothing() throws IOException {
        // With no store.json written, search runs over the packaged store and ignores case. Once
        // the file exists, only its book 5 is found, which shows search reads the file instead.
        assertEquals(Arrays.asList(1001), ids(app.searchStoreData(app, "thirukKURAL")));
        assertTrue(app.searchStoreData(app, "").isEmpty());

        write("store.json", "{\"Books\": [{\"id\": 5, \"title\": \"Kalithokai\"}]}");
        assertEquals(Arrays.asList(5), ids(app.searchStoreData(app, "kalithokai")));
    }

    @Test
    public void bookContentsComeFromTheAssetsForThePackagedBookAndFromFilesOtherwise() throws IOException {
        // Book 1039 is read from the assets with no file written. Any other id is read from
        // "<id>/<id>.json" under the files directory, which is why the helper creates parent
        // folders.
        BookMeta packaged = app.loadMenuData(app, 1039);
        assertEquals(1039, packaged.id);
        assertEquals(2, packaged.sections.length);
        assertEquals("கல்வி", packaged.sections[1].chapters[0]);

        // has_images and the section ids are expected to map to hasImages and SectionMeta.id.
        write("1001/1001.json", "{\"book_id\": 1001, \"title\": \"t\", \"has_images\": true, "
                + "\"sections\": [{\"id\": 4, \"title\": \"s\", \"chapters\": [\"c\"]}]}");
        BookMeta downloaded = app.loadMenuData(app, 1001);
        assertTrue(downloaded.hasImages);
        assertEquals(4, downloaded.sections[0].id);
        assertEquals("c", downloaded.sections[0].chapters[0]);
    }

    @Test
    public void ratingIsDueOnEveryThirdCallAfterAVersionChange() {
        // From a fresh state, each call counts one open and every third call is due. That gives
        // false, false, true, twice over. A due call resets the count, so it reads 0 after the
        // sixth call.
        boolean[] expected = {false, false, true, false, false, true};
        for (boolean due : expected) {
            assertEquals(due, app.canRatingNowShown());
        }
        assertEquals(0, app.getTotalTimesOpened());
    }

    @Test
    public void ratingIsNeverDueOnceTheUserRatedOrDenied() {
        // One call, then the rated flag is set. Four more calls are never due but are still
        // counted, giving 5 opens.
        app.canRatingNowShown();
        app.setUserRated();
        for (int i = 0; i < 4; i++) {
            assertFalse(app.canRatingNowShown());
        }
        assertEquals(5, app.getTotalTimesOpened());

        // The counter is reset and the rated flag cleared by hand, so only the denied flag blocks
        // the prompt below.
        app.setTotalTimesOpened(0);
        history().edit().putBoolean(AppConstants.RATEUS_HAS_USER_RATED, false).apply();
        app.setUserDenied();
        for (int i = 0; i < 4; i++) {
            assertFalse(app.canRatingNowShown());
        }
    }

    @Test
    public void refreshingTheShelfKeepsOneShelfCategoryWithTheNewestRecordAfterThePackagedBook() {
        app.addPackagedBookToShelf();
        // Stored order is 1039, 1001, 1002. The shelf is expected to show the packaged book first,
        // then the later records newest first: 1039, 1002, 1001.
        history().edit().putString("APP_PREF_ALL_READS", "1039~1~~1001~1~~1002~1").apply();
        app.loadStoreJSON(app, true);

        // Calling refresh twice checks that it replaces the shelf category rather than adding one.
        // The store still has four categories, and only the first is a shelf.
        app.refreshShelfCategory();
        app.refreshShelfCategory();

        List<CategoryData> categories = app.storeData.categories;
        assertEquals(4, categories.size());
        for (int i = 1; i < categories.size(); i++) {
            assertFalse(categories.get(i).isShelf);
        }
        assertEquals(Arrays.asList(1039, 1002, 1001), ids(categories.get(0).books));
    }

    @Test
    public void nextHourIsOneHourAfterNow() {
        // Reading the clock before and after the call allows for time passing: the result must lie
        // within one hour, 3,600,000 ms, of that window.
        long before = System.currentTimeMillis();
        long next = app.getNextHourOfDayInMillis();
        long after = System.currentTimeMillis();
        assertTrue(next >= before + 3600000L && next <= after + 3600000L);
    }

    @Test
    public void exitPopupIndexRandomNumberFileCheckAndGestureHelpFlag() throws IOException {
        app.setExitPopupIndex(3);
        assertEquals(3, app.getExitPopupIndex());

        for (int i = 0; i < 100; i++) {
            // getRandomNo(2, 5) is expected to include 2 and exclude 5; a hundred draws check that
            // range.
            int n = app.getRandomNo(2, 5);
            assertTrue(n >= 2 && n < 5);
        }

        String dir = app.getFilesDir().getAbsolutePath();
        // hasLocalAssetFile takes a directory and a file name, and turns true once the file is
        // written there.
        assertFalse(app.hasLocalAssetFile(dir, "store.json"));
        write("store.json", "{}");
        assertTrue(app.hasLocalAssetFile(dir, "store.json"));

        assertFalse(app.hasUserShownGestureHelp());
        app.userHadShownGesturesHelp();
        assertTrue(app.hasUserShownGestureHelp());
    }

    @Test
    public void networkCheckNeedsAConnectedNetwork() {
        // Robolectric starts with a connected network. Marking every NetworkInfo disconnected
        // makes the check fail, so a network that is present but not connected is not enough.
        assertTrue(app.hasConnectedToNetwork(app));

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        assertFalse(app.hasConnectedToNetwork(app));
    }
}
