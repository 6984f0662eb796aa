/*
 * Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves.
 * Google Play services, which runs the jobs on a device, is not rebuilt: this driver hands each
 * job at once to its JobService on this device, started with the job's tag and extras, and stops
 * that service when the job is cancelled.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver implements Driver {
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    private final Context context;
    private final Map<String, Job> jobs = new HashMap<>();

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(Job job) {
        jobs.put(job.tag, job);
        context.startService(new Intent(context, job.service)
                .setAction(ACTION_EXECUTE)
                .putExtra(EXTRA_TAG, job.tag)
                .putExtra(EXTRA_EXTRAS, job.extras));
    }

    @Override
    public void cancel(String tag) {
        Job job = jobs.remove(tag);
        if (job != null) {
            context.stopService(new Intent(context, job.service));
        }
    }
}
