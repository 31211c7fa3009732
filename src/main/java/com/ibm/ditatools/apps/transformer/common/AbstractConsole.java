/*
 * Defines the console contract that AbstractCommandLine writes through. It mirrors the format,
 * printf, read, password, reader and writer methods of java.io.Console, but reports failures as
 * ApplicationException. Two implementations follow: one wraps java.io.Console, and one wraps a
 * reader and writer pair for when no terminal is attached.
 */
package com.ibm.ditatools.apps.transformer.common;

import java.io.PrintWriter;
import java.io.Reader;

public abstract class AbstractConsole {

    public abstract void flush() throws ApplicationException;

    public abstract AbstractConsole format(String fmt,
                                           Object ... args) throws ApplicationException;

    public abstract AbstractConsole printf(String fmt,
                                           Object ... args) throws ApplicationException;

    public abstract AbstractConsole error(String fmt,
                                          Object ... args) throws ApplicationException;

    public abstract String readLine() throws ApplicationException;

    public abstract String readLine(String fmt,
                                    Object ... args) throws ApplicationException;

    public abstract char[] readPassword() throws ApplicationException;

    public abstract char[] readPassword(String fmt,
                                        Object ... args) throws ApplicationException;

    public abstract Reader reader() throws ApplicationException;

    public abstract PrintWriter writer() throws ApplicationException;
}
