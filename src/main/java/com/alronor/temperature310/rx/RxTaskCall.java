/*
 * Callback set for RxHelper.runOnBackground: doInBackground runs on an io thread, and onResult or
 * onError follows on the main thread.
 */
package com.alronor.temperature310.rx;

public abstract class RxTaskCall<T>{
    public abstract T doInBackground();

    public abstract void onResult(T response);

    public abstract void onError(Throwable e);
}
