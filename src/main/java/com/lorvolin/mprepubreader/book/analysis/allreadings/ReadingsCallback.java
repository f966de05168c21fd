/*
 * Has no methods; AllReadingsActivity implements it to be BookDataLoader's listener.
 */
package com.lorvolin.mprepubreader.book.analysis.allreadings;

interface ReadingsCallback {
}
