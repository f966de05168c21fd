/*
 * Marker type through which the data manager holds its screen.
 */
package com.lorvolin.mprepubreader.book.analysis.detail;

interface AnalysisView {
}
