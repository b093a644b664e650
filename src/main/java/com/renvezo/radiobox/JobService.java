/*
 * Runs Worker intents in the background through JobIntentService. enqueue submits the work under
 * job id 47, and onHandleWork passes each intent to a Worker created in onCreate.
 */
package com.renvezo.radiobox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import android.support.v4.app.JobIntentService;

public class JobService extends JobIntentService {

    private Worker intentHelper;

    public static void enqueue(Context context, Intent work) {

        try {
            // A SecurityException is only logged, so the caller carries on without the work being
            // queued.
            JobIntentService.enqueueWork(context, new ComponentName(context, JobService.class), 47, work);
        }
        catch (SecurityException e) {
            Log.w("JobService", e.getMessage());
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();
        intentHelper = new Worker(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        intentHelper.handleIntent(intent);
    }
}
