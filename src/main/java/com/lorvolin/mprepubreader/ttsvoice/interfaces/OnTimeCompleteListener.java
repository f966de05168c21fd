/*
 * Called when an Anticlockwise countdown reaches exactly zero.
 */
package com.lorvolin.mprepubreader.ttsvoice.interfaces;

public interface OnTimeCompleteListener {

    void onTimeComplete();
}
