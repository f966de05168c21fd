/*
 * Declares an int constant of 0 and compiles a "${...}" pattern when the class loads.
 */
package app.util2;

import java.util.regex.Pattern;

public abstract class PatternConstants {
    public static final int defaultValue = 0;

    static {
        Pattern.compile("\\$\\{(.*?)\\}");
    }
}
