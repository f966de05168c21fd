// Stand-in for Play Core (com.google.android.play.core, not on Maven Central; zzi is the name the
// published jar itself uses): a finished task.
package com.google.android.play.core.tasks;

public class zzi {
    public zzi() {
    }
}
