/*
 * Holds one shared int constant, zero, which the advertising ID proxy reads as a flags value.
 */
package app.adid;

public abstract class AdIdConstants {
    public static final int FLAGS_NONE;

    static {
        FLAGS_NONE = 0;
        // 类初始化时取一次类加载器，无可见效果
        AdIdConstants.class.getClassLoader();
    }
}
