/*
 * Callback that receives the new ShapeAppearanceModel when a shape changes.
 */
package shape.corner;

public interface ShapeListener {
    void onShapeChanged(com.google.android.material.shape.ShapeAppearanceModel shape);

}
