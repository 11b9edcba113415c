/*
 * Runs a DataFetcher in doInBackground and passes the chart list it returns to a TaskListener from
 * onPostExecute. Tasks are assembled with Builder, which copies the fetcher and listener into the
 * new task.
 */
package com.alronor.temperature310.chart;

import java.util.ArrayList;

/**
 * 차트를 뿌려 주기 위해 Worker Thread 로 작업후 메인 스레드로 통신
 **/
public class ChartTask extends BaseAsyncTask<Void, Void, ArrayList<Chart>> {

    private TaskListener mTaskListener;
    private DataFetcher mFetcher;

    @Override
    protected ArrayList<Chart> doInBackground(Void... params) {
        // Throws NullPointerException if no fetcher was set on the Builder.
        return mFetcher.getData();
    }

    @Override
    protected void onPostExecute(ArrayList<Chart> result) {
        super.onPostExecute(result);

        // Without a listener the result is dropped.
        if (mTaskListener != null) {
            mTaskListener.onComplete(result);
        }
    }

    public interface TaskListener {
        void onComplete(ArrayList<Chart> charts);
    }

    public interface DataFetcher {
        ArrayList<Chart> getData();
    }

    public static class Builder {

        private TaskListener mTaskListener;
        private DataFetcher mFetcher;

        /**
         * Stores the DataFetcher, not a TaskListener.
         */
        public Builder setListener(DataFetcher fetcher) {
            this.mFetcher = fetcher;
            return this;
        }

        public Builder callBackListener(TaskListener listener) {
            this.mTaskListener = listener;
            return this;
        }

        public ChartTask build() {
            ChartTask task = new ChartTask();
            task.mTaskListener = mTaskListener;
            task.mFetcher = mFetcher;
            return task;
        }
    }

}
