/*
 * Holds fixed build constants. DEBUG is a compile-time false, so any branch guarded by it gets
 * compiled out.
 */
package app.build;

/**
 * 构建信息
 */
public final class BuildInfo {

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.lxj.xpopup";


}
