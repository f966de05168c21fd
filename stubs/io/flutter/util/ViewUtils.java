// Stand-in for the Flutter embedding (io.flutter, only on download.flutter.io, not Maven Central): view tree helpers.
package io.flutter.util;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    public interface ViewVisitor {
        boolean run(View view);
    }

    private ViewUtils() {
    }

    /** Visits root and its descendants until the visitor answers true. */
    public static boolean traverseHierarchy(View root, ViewVisitor visitor) {
        if (root == null) return false;
        if (visitor.run(root)) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) if (traverseHierarchy(group.getChildAt(i), visitor)) return true;
        }
        return false;
    }

    public static boolean hasChildViewOfType(View root, Class<? extends View>[] viewTypes) {
        return traverseHierarchy(root, view -> {
            for (Class<? extends View> type : viewTypes) if (type.isInstance(view)) return true;
            return false;
        });
    }
}
