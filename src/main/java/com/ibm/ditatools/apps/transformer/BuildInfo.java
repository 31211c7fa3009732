/*
 * Holds the version and build identifier constants that other classes print, plus a main method
 * that echoes the build identifier.
 */
package com.ibm.ditatools.apps.transformer;

public class BuildInfo
{
    private static final String COPYRIGHT = Copyright.IBM_COPYRIGHT_SHORT;

    public final static String BUILDID        = "DEV20140324-1022";
    public final static String VERSION        = "4.5.2";

    public static void main(String[] args)
    {
        System.out.println("Java Build " + BUILDID);
    }
}
