/*
 * Holds app-wide debug and version constants plus three mutable static flags shared across the
 * process.
 */
package com.alderia.qpy;

public class DcgConfig {
	/**
     * 是否为调试模式
     */
    public static final boolean IS_DEBUG = true;
    /**
     * 内部版本号
     */
    public static final int VERSION = 1;

    public static boolean IS_DAY = true;
    public static boolean IS_NOTICE_REVIEW = true;
    public static boolean IS_VOICE = true;
}
