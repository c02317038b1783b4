/*
 * Maps android-job tags to jobs: only the reminder's tag gives a job; any other tag, null
 * included, gives null.
 */
package com.sylanix.apps.tamil.notif;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class DailyNotificationJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        if (DailyNotificationJob.TAG.equals(tag)) {
            return new DailyNotificationJob();
        }

        return null;
    }
}
