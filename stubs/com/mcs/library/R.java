// Stand-in for the R class of com.mcs.library, an in-house library module of the original app (no
// public artifact). A library module's ids are the app's own ids once merged, so these name the
// app's resources.
package com.mcs.library;

public final class R {
    public static final class id {
        public static final int add = com.lorvolin.mprepubreader.R.id.add;
        public static final int checkbox = com.lorvolin.mprepubreader.R.id.checkbox;
        public static final int icon = com.lorvolin.mprepubreader.R.id.icon;
        public static final int progress_horizontal = com.lorvolin.mprepubreader.R.id.progress_horizontal;
        public static final int text = com.lorvolin.mprepubreader.R.id.text;
    }

    public static final class string {
        public static final int app_name = com.lorvolin.mprepubreader.R.string.app_name;
        public static final int downloading_fm = com.lorvolin.mprepubreader.R.string.downloading_fm;
    }
}
