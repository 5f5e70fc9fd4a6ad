package com.galnovex.chaoke.base.esn.task;

public class JobQueueAsyncTaskLoader {
}
