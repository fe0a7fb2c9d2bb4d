/*
 * Holds the platform line separator, read from the system property when the class loads.
 */
package com.velvanex.triplens.util;

public final class Separators
{
    public final static String lineSeparator = System.getProperty("line.separator");
}
