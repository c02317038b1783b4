/*
 * Checks that the application's start already registers exactly one daily reminder request, and
 * that scheduling again still leaves one. It then runs that request through the library's job
 * proxy and expects a successful result and a posted notification carrying the reminder text.
 */
package com.sylanix.apps.tamil.notif;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationJobTest {
    @Test
    public void startSchedulesOneDailyJobAndRunningItPostsTheReminder() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been scheduled yet in this test, so this one request comes from start-up.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(DailyNotificationJob.TAG).size());

        // Scheduling again updates the existing request instead of adding a second one.
        DailyNotificationJob.scheduleJob();
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(DailyNotificationJob.TAG);
        assertEquals(1, requests.size());

        JobRequest request = requests.iterator().next();
        // JobProxy.Common runs the request at once. The job is built from the request's tag
        // through the registered creator, and its result is returned here.
        Job.Result result = new JobProxy.Common(context, new JobCat("test"), request.getJobId())
                .executeJobRequest(request, null);
        assertEquals(Job.Result.SUCCESS, result);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 works because the job's notification is the only one posted in this test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(com.sylanix.apps.tamil.R.string.daily_notification_text),
                shadowOf(notification).getContentText());
    }
}
