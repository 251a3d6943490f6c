/*
 * Maps the tag "TAG_ALARM_JOB" to a new AthanJob and returns null for any other tag. The string
 * must match the tag AthanJob schedules and cancels with.
 */
package com.teltaro.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AthanJobCreator implements JobCreator {

    @Override
    @Nullable
    public Job create(@NonNull String tag) {
        switch (tag) {
            case "TAG_ALARM_JOB":
                return new AthanJob();
            default:
                return null;
        }
    }

}
