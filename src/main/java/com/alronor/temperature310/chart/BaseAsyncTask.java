package com.alronor.temperature310.chart;

import android.os.AsyncTask;

/**
 * Base of the chart's background tasks.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
