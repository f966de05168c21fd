/*
 * Memberless type that ShareActivity implements and SharePresenter stores as its view.
 */
package com.lorvolin.mprepubreader.common.share;

interface ShareView {
}
