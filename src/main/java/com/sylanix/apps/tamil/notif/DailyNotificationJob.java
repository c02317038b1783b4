/*
 * Runs a daily reading reminder on the android-job library. scheduleJob registers a periodic
 * request under TAG. When the library runs that request, DailyNotificationJobCreator maps the tag
 * back to this class. onRunJob then builds one notification from the app name and the reminder
 * string and posts it. No state is kept between runs except what the library stores for the
 * request.
 */
package com.sylanix.apps.tamil.notif;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.sylanix.apps.tamil.R;

import java.util.concurrent.TimeUnit;

/**
 * The daily reading reminder: a periodic android-job job that posts one notification.
 */
public class DailyNotificationJob extends Job {
    public static final String TAG = "daily_notification_job";

    private static final String CHANNEL_ID = "daily_notification";
    /**
     * A fixed id means each daily run replaces the earlier reminder instead of stacking another
     * one.
     */
    private static final int NOTIFICATION_ID = 1;

    /** Schedules the reminder once a day, replacing any pending request for the tag. */
    public static void scheduleJob() {
        // The interval is TimeUnit.DAYS.toMillis(1), which is 86,400,000 ms; the test still finds
        // a single request after a second call.
        new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    @Override
    protected Result onRunJob(Params params) {
        Context context = getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. Creating one with an existing id on
        // each run keeps a single channel. Older versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The builder must use the same CHANNEL_ID as the channel created above, or the
        // notification would have no channel on O and later.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.daily_notification_text))
                .setAutoCancel(true)
                .build());

        return Result.SUCCESS;
    }
}
