/*
 * Builds Android Path and Region objects for the marked areas of PDF pages from the XML that each
 * mark entity carries. parseArea turns one entity's XML into a PdfHotArea of closed Bezier
 * contours in device pixels. buildRegions then offsets those contours by the page's place in the
 * scrolled document and stores one path and one region per area under the page index. showArea
 * builds a single entity's area, and rescaleAreas rebuilds the listed entities of a page and its
 * two neighbours at the current zoom. Each rebuild clears regionsByPage first, so it keeps only
 * the pages just built.
 */
package com.lorvolin.mprepubreader.pdfviewer;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import app.pdf.IsliManager;

import com.lorvolin.pdf.entity.BezierPoint;
import com.lorvolin.pdf.entity.PdfHotArea;
import com.lorvolin.pdf.entity.PdfMarkEntity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class HotAreaRenderer {
    private ArrayList areaBuffer = new ArrayList();
    private ArrayList pendingAreas = new ArrayList();
    PDFView pdfView;
    /**
     * rescaleAreas reads this map as Integer page index to a List of PdfMarkEntity, using the same
     * page index that buildRegions offsets by.
     */
    public HashMap entitiesByPage = new HashMap();
    public HashMap sourceXmlByPage = new HashMap();
    /**
     * Page index to a List of Path; the list under the same key in regionsByPage is filled in the
     * same loop, so index i in both lists is the same area.
     */
    public HashMap pathsByPage = new HashMap();
    public HashMap regionsByPage = new HashMap();
    private String cacheKey;
    private Paint paint;
    private int dpi;
    private Matrix scaleMatrix = new Matrix();

    public HotAreaRenderer(PDFView pdfView, String cacheKey) {
        this.pdfView = pdfView;
        this.pdfView.hotAreaRenderer = this;
        this.dpi = this.pdfView.getContext().getResources().getDisplayMetrics().densityDpi;
        this.cacheKey = cacheKey;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1.5F);
        this.paint.setColor(Color.parseColor("#ff4400"));
        this.paint.setPathEffect(new DashPathEffect(new float[]{5.0F, 5.0F}, 0));
    }

    /**
     * For each area, joins its contours into one Path, sets the fill rule and derives a Region
     * clipped to the path's bounds. Only the page offset is added here, so any zoom scaling has to
     * be applied to the points beforehand, as rescaleAreas does.
     */
    private void buildRegions(int pageIndex, ArrayList areas) {
        this.pendingAreas.clear();
        ArrayList regions = new ArrayList();
        ArrayList paths = new ArrayList();

        for (int areaIndex = 0; areaIndex < areas.size(); ++areaIndex) {
            PdfHotArea area = (PdfHotArea) areas.get(areaIndex);
            Region region = new Region();
            Path areaPath = new Path();

            // Each contour becomes a closed sub-path: a moveTo to the first anchor, then one cubic
            // per point, from its right control through the next point's left control to the next
            // anchor.
            for (int contourIndex = 0; contourIndex < area.points.size(); ++contourIndex) {
                ArrayList<BezierPoint> contour = area.points.get(contourIndex);
                Path contourPath = new Path();

                for (int pointIndex = 0; pointIndex < contour.size(); ++pointIndex) {
                    BezierPoint point = contour.get(pointIndex);

                    if (this.pdfView.isSwipeVertical()) {
                        // vertical offset of the page; a page shorter than the view is centered
                        float offsetY;
                        // When the page is shorter than the view, each page takes one full view
                        // height and the centring margin is added; otherwise pages stack at their
                        // own height and the offset is cut to whole pixels.
                        if (this.pdfView.getPageHeight() < this.pdfView.getHeight()) {
                            float pageTop = this.pdfView.toCurrentScale(this.pdfView.getHeight() * pageIndex);
                            offsetY = this.pdfView.toCurrentScale(this.pdfView.getHeight() / 2 - this.pdfView.getPageHeight() / 2.0F) + pageTop;
                        } else {
                            offsetY = (float) ((int) this.pdfView.toCurrentScale(this.pdfView.getPageHeight() * pageIndex));
                        }

                        if (pointIndex == 0) {
                            contourPath.moveTo(point.anchorX, point.anchorY + offsetY);
                        }

                        // The last point's curve ends at the first anchor, which closes the
                        // contour: points A, B and C give curves A to B, B to C and C back to A,
                        // and a one-point contour gives one curve back to itself.
                        if (pointIndex == contour.size() - 1) {
                            contourPath.cubicTo(point.rightControlX, point.rightControlY + offsetY, contour.get(0).leftControlX, contour.get(0).leftControlY + offsetY, contour.get(0).anchorX, contour.get(0).anchorY + offsetY);
                        } else {
                            int next = pointIndex + 1;
                            contourPath.cubicTo(point.rightControlX, point.rightControlY + offsetY, contour.get(next).leftControlX, contour.get(next).leftControlY + offsetY, contour.get(next).anchorX, contour.get(next).anchorY + offsetY);
                        }
                    } else {
                        float offsetX = this.pdfView.toCurrentScale(this.pdfView.getWidth() * pageIndex);

                        if (pointIndex == 0) {
                            contourPath.moveTo(point.anchorX + offsetX, point.anchorY);
                        }

                        if (pointIndex == contour.size() - 1) {
                            contourPath.cubicTo(point.rightControlX + offsetX, point.rightControlY, contour.get(0).leftControlX + offsetX, contour.get(0).leftControlY, contour.get(0).anchorX + offsetX, contour.get(0).anchorY);
                        } else {
                            int next = pointIndex + 1;
                            contourPath.cubicTo(point.rightControlX + offsetX, point.rightControlY, contour.get(next).leftControlX + offsetX, contour.get(next).leftControlY, contour.get(next).anchorX + offsetX, contour.get(next).anchorY);
                        }
                    }
                }

                areaPath.addPath(contourPath);
            }

            // Any stored value other than WINDING's ordinal, including an unknown one, selects
            // EVEN_ODD.
            if (area.fillType == Path.FillType.WINDING.ordinal()) {
                areaPath.setFillType(Path.FillType.WINDING);
            } else {
                areaPath.setFillType(Path.FillType.EVEN_ODD);
            }

            paths.add(areaPath);

            RectF bounds = new RectF();
            areaPath.computeBounds(bounds, true);
            // The clip rectangle takes the bounds cast to int, so with positive coordinates a
            // fractional right or bottom edge is cut and the region can be up to a pixel smaller
            // there.
            region.setPath(areaPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
            regions.add(region);
        }

        this.pathsByPage.put(pageIndex, paths);
        this.regionsByPage.put(pageIndex, regions);
    }


    /**
     * Multiplies by the view-to-base-width ratio and by dpi/72, truncating once at the end: value
     * 100, ratio 0.5 and dpi 480 give 100 × 0.5 × 480 / 72 = 333.3, so 333.
     */
    private int toDeviceX(int value) {
        float scale = (float) this.pdfView.getWidth() / this.pdfView.pageBaseWidth;
        return (int) ((float) value * scale * (float) this.dpi / 72.0F);
    }

    /**
     * Same conversion, but value * dpi / 72 is done in int arithmetic and truncated before the
     * ratio is applied: value 1, ratio 3 and dpi 480 give 6 × 3 = 18 here, while toDeviceX gives
     * 20.
     */
    private int toDeviceY(int value) {
        float scale = (float) this.pdfView.getWidth() / this.pdfView.pageBaseWidth;
        return (int) (value * this.dpi / 72 * scale);
    }

    /**
     * Each Points element becomes one contour whose text is read as integers, six per point,
     * converted with toDeviceX and toDeviceY. DOCTYPE declarations are refused where the parser
     * supports that feature. The method never returns null; on failure it returns the area as far
     * as it got.
     */
    final PdfHotArea parseArea(PdfMarkEntity entity) {
        PdfHotArea area = new PdfHotArea();

        ArrayList contourList;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // the platform parser may not support this feature
            }
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(entity.sourceAreaXml.getBytes()));
            NodeList pointsNodes = document.getDocumentElement().getElementsByTagName("Points");
            // The fill type is read by position, as the text of the fourth child node of the root
            // element; whitespace text nodes count toward that position, and text that is not a
            // plain integer throws into the catch below.
            int fillType = Integer.valueOf(document.getChildNodes().item(0).getChildNodes().item(3).getTextContent());
            area.fillType = fillType;
            contourList = new ArrayList();

            for (int i = 0; i < pointsNodes.getLength(); ++i) {
                ArrayList contour = new ArrayList();
                NodeList childNodes = pointsNodes.item(i).getChildNodes();

                for (int j = 0; j < childNodes.getLength(); ++j) {
                    // All text children of one Points element feed the same contour. Newlines are
                    // removed before splitting on commas, and a trailing group of fewer than six
                    // values is ignored, so 13 values give two points; a value with spaces makes
                    // parseInt throw.
                    String[] tokens = childNodes.item(j).getNodeValue().replace("\n", "").split(",");
                    int pointCount = tokens.length / 6;

                    // each point is six values: anchor, left control, right control
                    for (int k = 0; k < pointCount; ++k) {
                        BezierPoint point = new BezierPoint();
                        point.anchorX = this.toDeviceX(Integer.parseInt(tokens[k * 6 + 0]));
                        point.anchorY = this.toDeviceY(Integer.parseInt(tokens[k * 6 + 1]));
                        point.leftControlX = this.toDeviceX(Integer.parseInt(tokens[k * 6 + 2]));
                        point.leftControlY = this.toDeviceY(Integer.parseInt(tokens[k * 6 + 3]));
                        point.rightControlX = this.toDeviceX(Integer.parseInt(tokens[k * 6 + 4]));
                        point.rightControlY = this.toDeviceY(Integer.parseInt(tokens[k * 6 + 5]));
                        contour.add(point);
                    }
                }

                contourList.add(contour);
            }

            // Points are added only after every contour has parsed, so a failure anywhere leaves
            // the area with no points and no bound entity.
            area.points.addAll(contourList);
            area.bindEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return area;
    }

    /**
     * Afterwards only this entity's area is built: the buffer holds just it, and the regions of
     * all other pages are dropped. A null entity changes nothing.
     */
    public final void showArea(PdfMarkEntity entity) {
        if (entity != null) {

            synchronized (this.areaBuffer) {
                this.areaBuffer.clear();
                this.areaBuffer.add(this.parseArea(entity));
            }

            // Only regionsByPage is cleared; pathsByPage keeps other pages' paths, and this page's
            // entry is replaced.
            this.regionsByPage.clear();
            this.buildRegions(Integer.valueOf(entity.pageNumber) - 1, this.areaBuffer);
        }
    }

    public final void requestPage(int pageIndex) {
        IsliManager.getInstance().requestMarks(this.cacheKey, pageIndex, new PageRequestListener(this));
    }

    /**
     * For the current page this requests pageIndex+1 and +2 at the first page, pageIndex+1 and
     * pageIndex at the last page, and pageIndex+1, pageIndex and +2 elsewhere, so page 5 of 10
     * requests 6, 5 and 7. pageCount is used only to recognise the last page.
     */
    public final void prefetchPages(int pageIndex, int pageCount) {
        if (pageIndex == this.pdfView.getCurrentPage()) {
            if (pageIndex == 0) {
                this.requestPage(pageIndex + 1);
                this.requestPage(pageIndex + 2);
            } else if (pageIndex == pageCount - 1) {
                this.requestPage(pageIndex + 1);
                this.requestPage(pageIndex);
            } else {
                this.requestPage(pageIndex + 1);
                this.requestPage(pageIndex);
                this.requestPage(pageIndex + 2);
            }
        } else {
            // Toward the end it requests pageIndex+2, plus page 1 at page 0, and nothing on the
            // last page. Toward the start it requests page 1 for pageIndex 1 and pageIndex itself
            // from 2 up. Only this branch rescales the areas.
            if (this.pdfView.getScrollDir() == PDFView.ScrollDir.END) {
                if (pageIndex == 0) {
                    this.requestPage(1);
                    this.requestPage(pageIndex + 2);
                } else if (pageIndex < pageCount - 1) {
                    this.requestPage(pageIndex + 2);
                }
            } else if (this.pdfView.getScrollDir() == PDFView.ScrollDir.START) {
                if (pageIndex == 1) {
                    this.requestPage(1);
                } else if (pageIndex >= 2) {
                    this.requestPage(pageIndex);
                }
            }

            this.rescaleAreas(this.pdfView.getZoom(), pageIndex);
        }
    }

    /**
     * Drops all built geometry, then, for each page of entitiesByPage within one of pageIndex,
     * re-parses its entities and rebuilds that page. Because the parse starts from the XML each
     * time, zoom is applied once and does not compound over calls.
     */
    public final void rescaleAreas(float zoom, int pageIndex) {
        this.pathsByPage.clear();
        this.regionsByPage.clear();

        for (Map.Entry entry : (Set<Map.Entry>) this.entitiesByPage.entrySet()) {
            int page = (Integer) entry.getKey();
            // only the current page and its neighbours are rebuilt
            if (page != pageIndex - 1 && page != pageIndex && page != pageIndex + 1) {
                continue;
            }

            List entities = (List) entry.getValue();
            ArrayList areas = new ArrayList();

            for (int i = 0; i < entities.size(); ++i) {
                areas.add(this.parseArea((PdfMarkEntity) entities.get(i)));
            }

            // Every coordinate, control points included, is multiplied by zoom and truncated, so
            // anchorX 333 at zoom 1.5 becomes 499.
            this.scaleMatrix.setScale(zoom, zoom);

            for (int i = 0; i < areas.size(); ++i) {
                PdfHotArea area = (PdfHotArea) areas.get(i);

                for (int j = 0; j < area.points.size(); ++j) {
                    ArrayList<BezierPoint> contour = area.points.get(j);

                    for (int k = 0; k < contour.size(); ++k) {
                        BezierPoint point = contour.get(k);
                        float[] coords = new float[] { point.leftControlX, point.leftControlY, point.rightControlX, point.rightControlY, point.anchorX, point.anchorY };
                        this.scaleMatrix.mapPoints(coords);
                        point.leftControlX = (int) coords[0];
                        point.leftControlY = (int) coords[1];
                        point.rightControlX = (int) coords[2];
                        point.rightControlY = (int) coords[3];
                        point.anchorX = (int) coords[4];
                        point.anchorY = (int) coords[5];
                    }
                }
            }

            this.buildRegions(page, areas);
        }
    }
}
