/*
 * Draws the selected note's highlight as coloured overlay views on a page. A singleton holds the
 * note set by setSelectedNote. drawHighlights merges the note's rectangles, clears the page's
 * previous overlays and adds one view for each rectangle that fits inside the page.
 */
package reader.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.htmlrender.RenderController;

import java.util.List;

public final class SelectionHighlighter {
    private static SelectionHighlighter instance = new SelectionHighlighter();
    private NoteMarkEntity selectedNote;

    public static SelectionHighlighter getInstance() {
        if (instance == null) {
            instance = new SelectionHighlighter();
        }

        return instance;
    }

    public final void reset() {
        this.selectedNote = null;
        // Dropping the static instance makes the next getInstance build a new highlighter.
        if (instance != null) {
            instance = null;
        }

    }

    public final void drawHighlights(Context context, RenderController controller, PageInfoEntity page) {
        // With no note selected, the page's existing overlay views are left in place.
        if (this.selectedNote != null) {
            List rects = page.megreRects(this.selectedNote.selectedRects);
            page.clearSelectedViews();

            for (int i = 0; i < rects.size(); ++i) {
                Rect rect = (Rect) rects.get(i);
                // Only rectangles lying fully inside the visible page are drawn.
                boolean visible;
                // Vertical bounds are measured relative to page.startPos. With startPos 1200 and
                // canvas height 800, a rect from 1250 to 1300 is drawn, while one starting at 1150
                // or ending at 2050 is skipped.
                if (rect.top - page.startPos >= 0) {
                    visible = true;
                } else {
                    visible = false;
                }

                if (rect.bottom - page.startPos > controller.getPageCanvasHeight()) {
                    visible = false;
                }

                if (visible) {
                    View view = new View(context);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
                    // The margins position the view from the
                    // top-left corner.
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    // The controller converts the rect's position to page space for the margins,
                    // while the view's size uses the rect's unconverted width and height.
                    params.leftMargin = controller.transXtoPageX(rect.left);
                    params.topMargin = controller.transYtoPageY(rect.top - page.startPos);
                    view.setLayoutParams(params);
                    view.setBackgroundColor(Color.parseColor("#354c7dbd"));
                    page.addSelectedViews(view);
                }
            }
        }

    }

    public final void setSelectedNote(NoteMarkEntity note) {
        this.selectedNote = note;
    }
}
