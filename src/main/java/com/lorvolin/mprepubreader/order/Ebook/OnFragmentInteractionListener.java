package com.lorvolin.mprepubreader.order.Ebook;

/**
 * What the host activity of this order tab must implement; the tab does not call it yet.
 */
public interface OnFragmentInteractionListener {
}
