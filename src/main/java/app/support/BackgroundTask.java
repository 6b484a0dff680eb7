/*
 * Runs onPreExecute on the main thread, doInBackground on the disk IO pool, then onPostExecute
 * with its result back on the main thread. Called from the main thread, onPreExecute runs inline
 * before the background step is queued; otherwise it is only posted and may overlap it. If
 * doInBackground throws, onPostExecute never runs.
 */
package app.support;

public abstract class BackgroundTask {
    public abstract void onPreExecute();
    public abstract Object doInBackground();
    public abstract void onPostExecute(Object result);
    public void execute() {
        AppExecutors.getMainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });
        AppExecutors.getDiskIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                AppExecutors.getMainExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
