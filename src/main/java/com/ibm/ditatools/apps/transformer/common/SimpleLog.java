/*
 * Offers static logging helpers that write straight to standard output and error, apart from the
 * console wrappers, and flush after every line. Messages and warnings go to stdout and errors to
 * stderr. The variants that take an error level terminate the JVM with that level as the exit
 * status.
 */
package com.ibm.ditatools.apps.transformer.common;

import com.ibm.ditatools.apps.transformer.Copyright;

public class SimpleLog
{
    private static final String COPYRIGHT = Copyright.IBM_COPYRIGHT_SHORT;

    public static void message(String text)
    {
        System.out.println(text);
        System.out.flush();
    }

    public static void warning(String text)
    {
        System.out.println("WARNING: " + text);
        System.out.flush();
    }
    
    public static void error(Exception e)
    {
        e.printStackTrace();
        // Prints the trace, then exits with 255 through the two-argument form, so this call never
        // returns.
        error(e.getClass().getName() + ": " + e.getMessage(), 255);
    }
    
    public static void error(String text)
    {
        System.err.println("ERROR: " + text);
        System.err.flush();
    }
    
    public static void error(String text, int errorlevel)
    {
        System.err.println("ERROR: " + text + " (RC=" + errorlevel + ")");
        System.err.flush();
        // Terminates the JVM with the given level, so nothing after this call runs.
        System.exit(errorlevel);
    }
    
    public static void error(String text, int errorlevel, Exception e)
    {
        // The stack trace prints before the message line, and the JVM then exits with the given
        // level.
        e.printStackTrace();
        System.err.println("ERROR: " + text + " (RC=" + errorlevel + ")");
        System.err.flush();
        System.exit(errorlevel);
    }
}
