package com.brivitro.object.thread;

/**
 * Listener for upload progress as a count and for the final outcome.
 */
public interface UpLoadControlle {
    public void onProgress(int count);
    public void onFailure();
    public void onSuccess();
}
