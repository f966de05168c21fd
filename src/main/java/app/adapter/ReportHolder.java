/*
 * Caches a report row's reason text and check icon views.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ReportHolder {
    TextView reportText;
    ImageView checkBox;
}
