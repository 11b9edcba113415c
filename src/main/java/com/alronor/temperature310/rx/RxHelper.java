/*
 * Static helpers over RxJava 2 for three jobs: running code after a delay, running a task on the
 * io pool, and posting code to the main thread. Each helper returns a Disposable. Disposing it
 * before the work reaches the main thread cancels the delivery.
 */
package com.alronor.temperature310.rx;

import com.alronor.temperature310.L;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxHelper {

    /**
     * The timer emits 0L once, so the callback always receives 0, on the main thread. For example,
     * delay(500, c) calls c.onCall(0L) about 500 ms later.
     */
    public static Disposable delay(long delayMilis, RxCall<Long> call) {
        return Flowable.timer(delayMilis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        call.onCall(aLong);
                    }
                });
    }

    /**
     * Results and errors are delivered on the main thread.
     */
    public static <T> Disposable runOnBackground(final RxTaskCall<T> call) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> e) throws Exception {
                // doInBackground runs on an io thread because of subscribeOn below.
                T result = call.doInBackground();
                L.i(":::result " + result);
                // RxJava forbids null in onNext, so a null result completes the stream instead,
                // and onResult is never called.
                if (result == null) {
                    e.onComplete();
                } else {
                    e.onNext(result);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(call::onResult, error -> {
                    // Any exception thrown by doInBackground or by onResult ends up here and is
                    // passed to onError.
                    L.e("::::error " + error);
                    call.onError(error);
                });
    }

    /**
     * The callback always receives null, not a value. It is posted to the main thread even when
     * the caller is already on it, and an exception it throws is only logged.
     */
    public static <T> Disposable runOnUiThread(final RxCall<T> call) {
        return Flowable.just(call)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> call.onCall(null), error -> {
                    L.e("error : " + error);
                });

    }
}
