/*
 * Page, row and column of one tile cell, as produced by TileLoader.locateTile.
 */
package com.lorvolin.mprepubreader.pdfviewer;

final class TileIndex {
    int pageIndex;
    int rowIndex;
    int colIndex;
}
