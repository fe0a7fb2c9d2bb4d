package com.velvanex.geo;

/**
 * Platform-specific info.
 */
public final class Platform {

    /**
     * System-specific line separator [Android, Linux, iOS = "\n", Windows = "\r\n", etc.]
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

}
