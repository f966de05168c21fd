/*
 * Decides which tiles of which pages cover the visible area and the next view-sized area in the
 * scroll direction. It posts a RenderTask to the view's rendering handler for each tile that is
 * neither cached nor already pending. update recomputes the grid from the current zoom and scroll
 * offsets, then runs those two passes, each limited to 150 tiles. Both passes walk the shared
 * tileCursor: locateTile maps a scroll offset to a page and cell, loadTiles handles one row or
 * column of cells per call, and requestTile turns a cell into page bounds and a render size.
 */
package com.lorvolin.mprepubreader.pdfviewer;

import android.graphics.RectF;
import android.os.Handler;
import android.util.Pair;

import util.MathUtils;

import java.util.ArrayList;

final class TileLoader {
    /**
     * Set while update runs its two passes; a call made while it is set only recomputes the grid
     * fields.
     */
    private boolean loading = false;
    /**
     * Cursor values already sent for rendering; requestTile skips any cursor found here.
     */
    public ArrayList pendingTiles = new ArrayList();
    private PDFView pdfView;
    /**
     * Linear tile number: vertically it is page × tiles per page + row × columns + column, and
     * horizontally it is page × tiles per page + column × rows + row. With 4 columns and 6 rows,
     * vertical page 2, row 1, column 3 is 48 + 4 + 3 = 55.
     */
    private int tileCursor;
    /**
     * Scaled view width and height, used by locateTile as the distance between pages wherever
     * pages are laid out one view apart.
     */
    private float pageWidthPx;
    private float pageHeightPx;
    /**
     * zoomWidth holds the scaled page height and zoomHeight the scaled page width, as update sets
     * them.
     */
    private float zoomWidth;
    private float zoomHeight;
    /**
     * Fraction of the page width (stepX) or height (stepY) that one full tile covers; 4 columns
     * give a stepX of 0.25.
     */
    private float stepX;
    private float stepY;
    private float startOffsetY;
    private float startOffsetX;
    /**
     * On-screen cell size: cellWidth is the scaled page height divided by the rows (a tile's
     * height), and cellHeight is the scaled page width divided by the columns (a tile's width).
     */
    private float cellWidth;
    private float cellHeight;
    /**
     * Whole-page render size chosen so that one full tile renders at 256: 4 columns give 1024, and
     * 1024 × 0.25 = 256.
     */
    private float tileMaxX;
    private float tileMaxY;
    /**
     * first is the number of tile columns per page, second the number of rows.
     */
    private Pair gridSize;

    public TileLoader(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    /**
     * Maps a scroll offset, which is zero or negative as the view scrolls on, to the page and cell
     * under it, using the fields set by update. In vertical mode the row comes from the offset
     * within the page and the column from the current horizontal scroll; horizontal mode swaps the
     * two.
     */
    private TileIndex locateTile(float offset) {
        TileIndex index = new TileIndex();
        offset = -(offset > 0.0F ? 0.0F : offset);
        float localOffset;
        if (this.pdfView.isSwipeVertical()) {
            // Pages taller than the view stack at their own height, and shorter ones take one view
            // height each. With a page height of 2000, a view of 1600 and 6 rows (cells of 333.3),
            // offset −4500 gives page 2, a local offset of 500 and row 1.
            if (this.zoomWidth > this.pageHeightPx) {
                index.pageIndex = MathUtils.floor(offset / this.zoomWidth);
                localOffset = Math.abs(offset - this.zoomWidth * index.pageIndex);
            } else {
                index.pageIndex = MathUtils.floor(offset / this.pageHeightPx);
                localOffset = Math.abs(offset - this.pageHeightPx * index.pageIndex);
            }

            // The centring margin is removed so that rows count from the page's top edge, and a
            // point inside that margin maps to the first cell.
            if (this.zoomWidth < this.pageHeightPx) {
                localOffset -= this.pageHeightPx / 2.0F - this.zoomWidth / 2.0F;
            }

            if (localOffset <= 0.0F) {
                index.rowIndex = 0;
                index.colIndex = 0;
            } else {
                index.rowIndex = MathUtils.floor(Math.abs(localOffset) / this.cellWidth);
                index.colIndex = MathUtils.floor(this.startOffsetX / this.cellHeight);
            }
        } else {
            // Horizontal pages are one scaled view width apart; the column comes from the offset
            // within the page, the row from the vertical scroll.
            index.pageIndex = MathUtils.floor(offset / this.pageWidthPx);
            offset -= this.pageWidthPx * index.pageIndex;
            localOffset = Math.abs(offset);
            index.colIndex = MathUtils.floor(localOffset / this.cellHeight);
            index.rowIndex = MathUtils.floor(this.startOffsetY / this.cellWidth);
        }

        return index;
    }

    /**
     * Bounds are fractions of the page, cut back at its right and bottom edges, and the render
     * size is tileMaxX and tileMaxY times the cut size, so a full tile renders at 256 by 256.
     * Returns true whenever that size is positive, whether or not a request was sent.
     */
    private boolean requestTile(int pageIndex, int row, int col, float tileWidth, float tileHeight, boolean addFirst) {
        float left = (float) col * tileWidth;
        float top = (float) row * tileHeight;
        float maxX = this.tileMaxX;
        float maxY = this.tileMaxY;
        // A cell starting at or past the edge is cut to zero size and returns false: with 4
        // columns, column 4 starts at 1.0.
        if (left + tileWidth > 1.0F) {
            tileWidth = 1.0F - left;
        }

        if (top + tileHeight > 1.0F) {
            tileHeight = 1.0F - top;
        }

        float renderWidth = maxX * tileWidth;
        float renderHeight = maxY * tileHeight;
        RectF bounds = new RectF(left, top, tileWidth + left, tileHeight + top);
        if (renderWidth > 0.0F && renderHeight > 0.0F) {
            // The cursor serves as the tile's key for the cache check, the pending list and the
            // RenderTask, so a cursor already pending is not sent again.
            if (!this.pdfView.cacheManager.isTileCached(pageIndex, renderWidth, renderHeight, bounds, this.tileCursor) && !this.pendingTiles.contains(this.tileCursor)) {
                this.pendingTiles.add(this.tileCursor);
                Handler handler = this.pdfView.renderingHandler;
                int cacheOrder = this.tileCursor;
                handler.sendMessage(handler.obtainMessage(1, new RenderTask(renderWidth, renderHeight, bounds, pageIndex, cacheOrder, addFirst)));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the index-th row (vertical) or column (horizontal) of cells from a reference offset
     * and requests up to maxTiles tiles along it, stepping tileCursor once per cell, backward when
     * reverse. viewportAware moves the reference one view height or width away from the current
     * offset. Returns the count of tiles with a positive render size, or 0 when the located page
     * or cell lies outside range.
     */
    private int loadTiles(int index, int maxTiles, boolean viewportAware, boolean reverse) {
        float cellOffset;
        float currentOffset;
        int extent;
        float viewOffset;
        if (reverse) {
            if (this.pdfView.isSwipeVertical()) {
                // The probe lands index cells further along from the reference, minus one pixel in
                // reverse and plus one going forward, so with 333.3-pixel cells index 2 probes
                // 665.6 or 667.6 pixels on.
                cellOffset = (float) index * this.cellWidth - 1.0F;
                currentOffset = this.pdfView.getCurrentYOffset();
                extent = viewportAware ? this.pdfView.getHeight() : 0;
            } else {
                cellOffset = (float) index * this.cellHeight - 1.0F;
                currentOffset = this.pdfView.getCurrentXOffset();
                extent = viewportAware ? this.pdfView.getWidth() : 0;
            }
            viewOffset = currentOffset + (float) extent;
        } else {
            if (this.pdfView.isSwipeVertical()) {
                cellOffset = (float) index * this.cellWidth + 1.0F;
                currentOffset = this.pdfView.getCurrentYOffset();
                extent = viewportAware ? this.pdfView.getHeight() : 0;
            } else {
                cellOffset = (float) index * this.cellHeight + 1.0F;
                currentOffset = this.pdfView.getCurrentXOffset();
                extent = viewportAware ? this.pdfView.getWidth() : 0;
            }
            viewOffset = currentOffset - (float) extent;
        }

        TileIndex tile = this.locateTile(viewOffset - cellOffset);
        int page = tile.pageIndex;
        if (page < 0 || page >= this.pdfView.getPageCount()) {
            page = -1;
        }

        if (page < 0) {
            return 0;
        }

        int loaded;
        if (this.pdfView.isSwipeVertical()) {
            // The located row only gates this call; the rows actually requested come from the
            // cursor.
            if (tile.rowIndex > (Integer) this.gridSize.second) {
                return 0;
            }

            loaded = 0;
            // One row of cells: slot is the column, while row and page are recomputed from the
            // cursor before each request, so cursor 55 with 4 columns and 6 rows gives page 2, row
            // 1.
            for (int slot = 0; slot < (Integer) this.gridSize.first; ++slot) {
                if (this.tileCursor >= 0) {
                    int tilesPerPage = (Integer) this.gridSize.first * (Integer) this.gridSize.second;
                    if (this.tileCursor < this.pdfView.getDocumentPageCount() * tilesPerPage) {
                        int row = this.tileCursor % tilesPerPage / (Integer) this.gridSize.first;
                        if (row != tile.rowIndex) {
                            tile.rowIndex = row;
                        }

                        int cursorPage = this.tileCursor / tilesPerPage;
                        if (tile.pageIndex != cursorPage) {
                            tile.pageIndex = cursorPage;
                        }

                        if (this.requestTile(tile.pageIndex, tile.rowIndex, slot, this.stepX, this.stepY, reverse)) {
                            ++loaded;
                        }

                        if (reverse) {
                            --this.tileCursor;
                        } else {
                            ++this.tileCursor;
                        }

                        // The budget check comes after the cursor has moved, so the next call
                        // starts from the following cell.
                        if (loaded >= maxTiles) {
                            return loaded;
                        }
                        continue;
                    }
                }

                // A cursor outside the document's tiles still moves one step per slot, so those
                // cells are passed over without a request.
                if (reverse) {
                    --this.tileCursor;
                } else {
                    ++this.tileCursor;
                }
            }
        } else {
            // Horizontal mode mirrors the vertical one: slot is the row, and the column and page
            // come from the cursor, so cursor 55 with 6 rows gives 55 % 24 / 6 = column 1.
            if (tile.colIndex > (Integer) this.gridSize.first) {
                return 0;
            }

            loaded = 0;
            for (int slot = 0; slot < (Integer) this.gridSize.second; ++slot) {
                if (this.tileCursor >= 0) {
                    int tilesPerPage = (Integer) this.gridSize.first * (Integer) this.gridSize.second;
                    if (this.tileCursor < this.pdfView.getDocumentPageCount() * tilesPerPage) {
                        int col = this.tileCursor % tilesPerPage / (Integer) this.gridSize.second;
                        if (col != tile.colIndex) {
                            tile.colIndex = col;
                        }

                        int cursorPage = this.tileCursor / tilesPerPage;
                        if (tile.pageIndex != cursorPage) {
                            tile.pageIndex = cursorPage;
                        }

                        if (this.requestTile(tile.pageIndex, slot, tile.colIndex, this.stepX, this.stepY, reverse)) {
                            ++loaded;
                        }

                        if (reverse) {
                            --this.tileCursor;
                        } else {
                            ++this.tileCursor;
                        }

                        if (loaded >= maxTiles) {
                            return loaded;
                        }
                        continue;
                    }
                }

                if (reverse) {
                    --this.tileCursor;
                } else {
                    ++this.tileCursor;
                }
            }
        }

        return loaded;
    }

    /**
     * Values stored here are the only ones that locateTile, loadTiles and requestTile read, so
     * they reflect zoom, size and scroll as of the last call.
     */
    public final void update() {
        this.zoomWidth = this.pdfView.toCurrentScale(this.pdfView.getPageHeight());
        this.zoomHeight = this.pdfView.toCurrentScale(this.pdfView.getPageWidth());
        this.pageHeightPx = this.pdfView.toCurrentScale((float) this.pdfView.getHeight());
        this.pageWidthPx = this.pdfView.toCurrentScale((float) this.pdfView.getWidth());
        float widthRatio = 1.0F / this.pdfView.getPageWidth();
        float heightRatio = 1.0F / this.pdfView.getPageHeight() * 256.0F / this.pdfView.getZoom();
        // number of 256px tiles per page side, rounded up
        Integer columns = (int) (1.0F / (widthRatio * 256.0F / this.pdfView.getZoom()) + 16384.999999999996D) - 16384;
        Integer rows = (int) (1.0F / heightRatio + 16384.999999999996D) - 16384;
        // A page width of 1000 and height of 1400 at zoom 1 give 3.906 and 5.469, so 4 columns and
        // 6 rows. Adding 16384.999… before the int cast and subtracting 16384 afterwards makes the
        // truncation round positive values up and leaves whole numbers as they are.
        this.gridSize = new Pair(columns, rows);

        float xOffset = this.pdfView.getCurrentXOffset();
        // Scrolled distances, zero when the offset is positive; locateTile takes the cross-axis
        // cell from these.
        this.startOffsetX = -(xOffset > 0.0F ? 0.0F : xOffset);
        float yOffset = this.pdfView.getCurrentYOffset();
        this.startOffsetY = -(yOffset > 0.0F ? 0.0F : yOffset);

        this.cellWidth = this.zoomWidth / (float) (Integer) this.gridSize.second;
        this.cellHeight = this.zoomHeight / (float) (Integer) this.gridSize.first;
        this.stepX = 1.0F / (float) (Integer) this.gridSize.first;
        this.stepY = 1.0F / (float) (Integer) this.gridSize.second;
        this.tileMaxX = 256.0F / this.stepX;
        this.tileMaxY = 256.0F / this.stepY;
        if (!this.loading) {
            this.loading = true;
            TileIndex firstTile;
            TileIndex lastTile;
            int count;
            int page;

            // tiles of the visible area
            if (this.pdfView.isSwipeVertical()) {
                // The second probe sits one pixel above the bottom edge, so it stays inside the
                // view.
                firstTile = this.locateTile(this.pdfView.getCurrentYOffset());
                lastTile = this.locateTile(this.pdfView.getCurrentYOffset() - (float) this.pdfView.getHeight() + 1.0F);
                if (firstTile.pageIndex == lastTile.pageIndex) {
                    count = lastTile.rowIndex - firstTile.rowIndex + 1;
                } else {
                    // Across pages the count is the rest of the first page, every full page
                    // between and the rows on the last page: with 6 rows, page 2 row 4 to page 3
                    // row 1 gives 2 + 0 + 2 = 4.
                    count = 0 + (Integer) this.gridSize.second - firstTile.rowIndex;

                    for (page = firstTile.pageIndex + 1; page < lastTile.pageIndex; ++page) {
                        count += (Integer) this.gridSize.second;
                    }

                    count += lastTile.rowIndex + 1;
                }

                if (this.pdfView.getScrollDir().equals(PDFView.ScrollDir.START)) {
                    // Toward the start, the walk goes backward from the last column of the bottom
                    // visible row: page 3, row 1 with 4 columns and 6 rows gives 72 + 8 − 1 = 79.
                    // count then runs down to 1, each call getting what is left of the 150.
                    this.tileCursor = lastTile.pageIndex * (Integer) this.gridSize.first * (Integer) this.gridSize.second + (lastTile.rowIndex + 1) * (Integer) this.gridSize.first - 1;
                    if (this.tileCursor >= 0) {
                        for (int loaded = 0; count >= 1 && loaded < 150; --count) {
                            loaded += this.loadTiles(count, 150 - loaded, false, true);
                        }
                    }
                } else {
                    // Otherwise the walk goes forward from the first column of the top visible
                    // row.
                    this.tileCursor = firstTile.pageIndex * (Integer) this.gridSize.first * (Integer) this.gridSize.second + firstTile.rowIndex * (Integer) this.gridSize.first;
                    int loaded = 0;

                    for (int step = 0; step < count && loaded < 150; ++step) {
                        loaded += this.loadTiles(step, 150 - loaded, false, false);
                    }
                }
            } else {
                // Horizontal mode does the same with columns of cells in place of rows.
                firstTile = this.locateTile(this.pdfView.getCurrentXOffset());
                lastTile = this.locateTile(this.pdfView.getCurrentXOffset() - (float) this.pdfView.getWidth() + 1.0F);
                if (firstTile.pageIndex == lastTile.pageIndex) {
                    count = lastTile.colIndex - firstTile.colIndex + 1;
                } else {
                    count = 0 + (Integer) this.gridSize.first - firstTile.colIndex;

                    for (page = firstTile.pageIndex + 1; page < lastTile.pageIndex; ++page) {
                        count += (Integer) this.gridSize.first;
                    }

                    count += lastTile.colIndex + 1;
                }

                if (this.pdfView.getScrollDir().equals(PDFView.ScrollDir.START)) {
                    this.tileCursor = lastTile.pageIndex * (Integer) this.gridSize.first * (Integer) this.gridSize.second + (lastTile.colIndex + 1) * (Integer) this.gridSize.second - 1;
                    if (this.tileCursor >= 0) {
                        for (int loaded = 0; count >= 1 && loaded < 150; --count) {
                            loaded += this.loadTiles(count, 150 - loaded, false, true);
                        }
                    }
                } else {
                    this.tileCursor = firstTile.pageIndex * (Integer) this.gridSize.first * (Integer) this.gridSize.second + firstTile.colIndex * (Integer) this.gridSize.second;
                    int loaded = 0;

                    for (int step = 0; step < count && loaded < 150; ++step) {
                        loaded += this.loadTiles(step, 150 - loaded, false, false);
                    }
                }
            }

            // tiles of the area next to the view in the scroll direction
            if (this.pdfView.getScrollDir().equals(PDFView.ScrollDir.START)) {
                if (this.pdfView.isSwipeVertical()) {
                    // Toward the start, the extra area runs from one view height back up to the
                    // view's top edge.
                    firstTile = this.locateTile(this.pdfView.getCurrentYOffset() + (float) this.pdfView.getHeight());
                    lastTile = this.locateTile(this.pdfView.getCurrentYOffset() - 1.0F);
                    if (firstTile.pageIndex == lastTile.pageIndex) {
                        count = lastTile.rowIndex - firstTile.rowIndex + 1;
                    } else {
                        count = 0 + (Integer) this.gridSize.second - firstTile.rowIndex + (lastTile.rowIndex + 1);
                    }

                    // The walk starts one cell before the top row's first cell, which is the last
                    // column of the row above it.
                    this.tileCursor = lastTile.pageIndex * (Integer) this.gridSize.first * (Integer) this.gridSize.second + lastTile.rowIndex * (Integer) this.gridSize.first - 1;
                    if (this.tileCursor >= 0) {
                        for (int loaded = 0; count >= 1 && loaded < 150; --count) {
                            loaded += this.loadTiles(count, 150 - loaded, true, true);
                        }
                    }
                } else {
                    firstTile = this.locateTile(this.pdfView.getCurrentXOffset() + (float) this.pdfView.getWidth());
                    lastTile = this.locateTile(this.pdfView.getCurrentXOffset() - 1.0F);
                    if (firstTile.pageIndex == lastTile.pageIndex) {
                        count = lastTile.colIndex - firstTile.colIndex + 1;
                    } else {
                        count = 0 + (Integer) this.gridSize.first - firstTile.colIndex;

                        for (page = firstTile.pageIndex + 1; page < lastTile.pageIndex; ++page) {
                            count += (Integer) this.gridSize.first;
                        }

                        count += lastTile.colIndex + 1;
                    }

                    this.tileCursor = lastTile.pageIndex * (Integer) this.gridSize.first * (Integer) this.gridSize.second + lastTile.colIndex * (Integer) this.gridSize.second - 1;
                    if (this.tileCursor >= 0) {
                        for (int loaded = 0; count >= 1 && loaded < 150; --count) {
                            loaded += this.loadTiles(count, 150 - loaded, true, true);
                        }
                    }
                }
            } else {
                if (this.pdfView.isSwipeVertical()) {
                    // Toward the end, the extra area is the next view height after the visible
                    // one.
                    firstTile = this.locateTile(this.pdfView.getCurrentYOffset() - (float) this.pdfView.getHeight());
                    lastTile = this.locateTile(this.pdfView.getCurrentYOffset() - (float) (this.pdfView.getHeight() * 2) + 1.0F);
                    if (firstTile.pageIndex == lastTile.pageIndex) {
                        count = lastTile.rowIndex - firstTile.rowIndex + 1;
                    } else {
                        count = 0 + (Integer) this.gridSize.second - firstTile.rowIndex;
                        count += lastTile.rowIndex + 1;
                    }

                    this.tileCursor = firstTile.pageIndex * (Integer) this.gridSize.first * (Integer) this.gridSize.second + firstTile.rowIndex * (Integer) this.gridSize.first;
                    int tilesPerPage = (Integer) this.gridSize.first * (Integer) this.gridSize.second;
                    // The pass is skipped when the start cursor lies past the document's tile
                    // count.
                    if (this.tileCursor <= this.pdfView.getDocumentPageCount() * tilesPerPage) {
                        int loaded = 0;

                        for (int step = 0; step < count && loaded < 150; ++step) {
                            loaded += this.loadTiles(step, 150 - loaded, true, false);
                        }
                    }
                } else {
                    firstTile = this.locateTile(this.pdfView.getCurrentXOffset() - (float) this.pdfView.getWidth());
                    lastTile = this.locateTile(this.pdfView.getCurrentXOffset() - (float) (this.pdfView.getWidth() * 2) + 1.0F);
                    if (firstTile.pageIndex == lastTile.pageIndex) {
                        count = lastTile.colIndex - firstTile.colIndex + 1;
                    } else {
                        count = 0 + (Integer) this.gridSize.first - firstTile.colIndex;

                        for (page = firstTile.pageIndex + 1; page < lastTile.pageIndex; ++page) {
                            count += (Integer) this.gridSize.first;
                        }

                        count += lastTile.colIndex + 1;
                    }

                    this.tileCursor = firstTile.pageIndex * (Integer) this.gridSize.first * (Integer) this.gridSize.second + firstTile.colIndex * (Integer) this.gridSize.second;
                    int loaded = 0;

                    for (int step = 0; step < count && loaded < 150; ++step) {
                        loaded += this.loadTiles(step, 150 - loaded, false, false);
                    }
                }
            }

            this.loading = false;
        }
    }
}
