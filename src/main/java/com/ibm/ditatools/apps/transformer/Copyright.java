package com.ibm.ditatools.apps.transformer;

/**
 * Hold commonly used copyright and licensing information that needs to be available at runtime.
 */
public final class Copyright
{
    public static final String IBM_COPYRIGHT_SYMBOL       = "\u00A9";
    public static final String IBM_COPYRIGHT_SYMBOL_TEXT  = "(c)";
    public static final String IDWB_COPYRIGHT_FIRSTYEAR   = "2012";
    public static final String IDWB_COPYRIGHT_LASTYEAR    = "2013";
    public static final String IBM_COPYRIGHT_SHORT        = Copyright.IBM_COPYRIGHT_SYMBOL + " Copyright Northwind Systems " + Copyright.IDWB_COPYRIGHT_FIRSTYEAR + ", " + Copyright.IDWB_COPYRIGHT_LASTYEAR + ".";
    public static final String IBM_COPYRIGHT_TEXT         = Copyright.IBM_COPYRIGHT_SYMBOL_TEXT + " Copyright Northwind Systems " + Copyright.IDWB_COPYRIGHT_FIRSTYEAR + ", " + Copyright.IDWB_COPYRIGHT_LASTYEAR + ".";
    /**
     * Adds a second line to the short form; the full notice below embeds this string, so a change
     * here shows up in both.
     */
    public static final String IBM_COPYRIGHT_DISPLAY      = Copyright.IBM_COPYRIGHT_SHORT + "\nAll rights reserved.";

    /** Full copyright notice text **/
    public static final String IBM_COPYRIGHT             =
            "\n\n" +
            "Licensed Materials - Property of Northwind Systems\n" +
            "Package: com.ibm.idwb\n" +
            Copyright.IBM_COPYRIGHT_DISPLAY + "\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.\n\n";
}
