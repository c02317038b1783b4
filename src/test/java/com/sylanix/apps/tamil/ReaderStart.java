/*
 * Prints the app's start-up state without asserting anything. It lists the daily job requests
 * already registered under the reminder tag. Next come each store category and its book ids after
 * the packaged book is seeded. Last are the packaged book's title, sections and chapters. The
 * seeding call has to come before the store load so that the shelf category is listed.
 */
package com.sylanix.apps.tamil;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.BookMeta;
import com.sylanix.apps.tamil.data.CategoryData;
import com.sylanix.apps.tamil.data.SectionMeta;
import com.sylanix.apps.tamil.notif.DailyNotificationJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: Robolectric creates ReaderApplication from the manifest, and this prints what
 * the app's own calls give. Run it with mvn -q test -Dtest=ReaderStart.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderStart {
    @Test
    public void start() {
        ReaderApplication app = (ReaderApplication) RuntimeEnvironment.getApplication();

        // No scheduling call comes before this loop, so any request listed was made during
        // start-up. The interval is expected to be one day, 86,400,000 ms.
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(DailyNotificationJob.TAG)) {
            System.out.println("Scheduled job " + request.getJobId() + ": " + request.getTag()
                    + ", every " + request.getIntervalMs() + " ms");
        }

        // Seeding before the load puts the shelf category, holding 1039, first in the printout.
        app.addPackagedBookToShelf();
        app.loadStoreJSON(app, true);

        for (CategoryData category : app.storeData.categories) {
            StringBuilder ids = new StringBuilder();
            for (BookData book : category.books) {
                ids.append(' ').append(book.id);
            }
            System.out.println("Category " + category.title + ":" + ids);
        }

        // 1039 is read from the assets, so nothing has to be written to the files directory first.
        BookMeta book = app.loadMenuData(app, 1039);
        System.out.println("Book " + book.id + ": " + book.title);
        for (SectionMeta section : book.sections) {
            System.out.println("  Section " + section.id + ": " + section.title + " - " + String.join(", ", section.chapters));
        }
    }
}
