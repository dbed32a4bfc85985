package com.teltario.datatransfer.wireless;

import android.os.AsyncTask;

/**
 * The module's background task base (thumbnail loading): the platform AsyncTask, run with
 * executeOnExecutor on the executor the caller picks.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
