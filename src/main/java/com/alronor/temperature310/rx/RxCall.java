/*
 * Single-method callback that receives one value of type T.
 */
package com.alronor.temperature310.rx;

public interface RxCall<T> {
    void onCall(T result);
}
