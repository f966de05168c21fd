/*
 * Empty marker for the view that BriefDataLoader and ReadingRateView report to.
 */
package com.lorvolin.mprepubreader.book.analysis.brief;

interface BriefView {
}
