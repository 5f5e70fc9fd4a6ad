package com.selrivo.youpu.library.async;

import android.os.AsyncTask;

/**
 * Base of the thumbnail loaders; they run on the shared THREAD_POOL_EXECUTOR.
 */
public abstract class MediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
