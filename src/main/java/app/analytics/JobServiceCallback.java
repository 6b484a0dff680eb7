/*
 * A callback interface for job events: stopping a job by id, finishing a job with its parameters,
 * and handling an Intent.
 */
package app.analytics;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobServiceCallback {
    boolean onStopJob(int jobId);

    void onJobFinished(JobParameters params, boolean wakeReschedule);

    void onIntent(Intent intent);
}
