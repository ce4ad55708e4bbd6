/*
 * Lets callers run work off the main thread by wrapping a SuccessListener in a PlayTask and
 * submitting it through AsyncTasks.safeExecuteOnExecutor.
 */
package com.tormevex.etool.listen;

import android.os.AsyncTask;
import android.util.Log;

import com.tormevex.etool.common.util.AsyncTasks;

/**
 * Runs a listener's background work on an AsyncTask and its post step afterwards on the main thread.
 */
public class PlayThreadHelper {

    /**
     * background runs on the worker thread; postExecute runs on the main thread after background
     * returns.
     */
    public static interface SuccessListener {
        void background();

        void postExecute();
    }

    public static void startPlay(SuccessListener background) {
        try {
            PlayTask playTask = new PlayTask(background);
            AsyncTasks.safeExecuteOnExecutor(playTask);
        } catch (Exception e) {
            Log.d("playthreadhelper", "fail to fetch data: ", e);
        }
    }

    static class PlayTask extends AsyncTask<Void, Void, Void> {

        private SuccessListener listener;

        public PlayTask(SuccessListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isCancelled()) {
                onCancelled();
            } else {
                listener.postExecute();
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            listener.background();
            return null;
        }
    }
}
