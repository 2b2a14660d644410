/*
 * Stand-in for iFlytek's InitListener: told once the synthesizer's engine is ready (code 0) or
 * failed (another code).
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
