package app.scene;

/**
 * Holds a change flag that callers can read and reset, and returns a fixed camera description from
 * toString.
 */
public final class Camera2 {

    private boolean changed = false;

    public final boolean isChanged() {
        return changed;
    }

    public final void clearChanged() {
        changed = false;
    }

    @Override
    public String toString() {
        return "Camera [xPos=0.0, yPos=0.0, zPos=10.0, xView=0.0, yView=0.0, zView=-1.0, xUp=0.0, yUp=1.0, zUp=0.0]";
    }


}
