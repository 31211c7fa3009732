/*
 * Implements the console contract by delegating to java.io.Console, which AbstractCommandLine's
 * static initialiser picks when a terminal is attached. The constructor refuses a null console.
 * Each method wraps exceptions from the delegate as JCON002, and a missing console raises JCON001.
 * Password reads go to Console.readPassword, so typed input is not echoed. Error output goes
 * straight to System.err, as in the stream-backed implementation.
 */
package com.ibm.ditatools.apps.transformer.common;

import java.io.Console;
import java.io.PrintWriter;
import java.io.Reader;

import com.ibm.ditatools.apps.transformer.Copyright;

public class JavaConsole
    extends AbstractConsole
{
    private static final String COPYRIGHT = Copyright.IBM_COPYRIGHT_SHORT;

    private final Console console;

    public JavaConsole(Console usableconsole) throws ApplicationException
    {
        super();

        this.console = usableconsole;
        // A failure here leaves the shared console null in AbstractCommandLine, so output falls
        // back to the standard streams.
        if (this.console == null)
            throw new ApplicationException("JCON001", "No usable console found", null);
    }

    /**
     * Flush output buffer
     *
     */
    @Override
    public void flush() throws ApplicationException
    {
        // Console.flush pushes any buffered output to the terminal immediately.
        if (this.console != null)
            this.console.flush();
        else
            throw new ApplicationException("JCON001", "No usable console found", null);
    }

    /**
     * Output formatted data to the console
     *
     */
    @Override
    public AbstractConsole format(String fmt,
                                  Object... args) throws ApplicationException
    {
        if (this.console != null)
            try {
                // A bad pattern makes Console.format throw IllegalFormatException, wrapped here as
                // JCON002; the method returns the wrapper, not the Console, so calls chain on the
                // wrapper.
                this.console.format(fmt, args);
                return this;
            }
            catch (Exception e) {
                throw new ApplicationException("JCON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("JCON001", "No usable console found", null);
    }

    /**
     * Write formatted data to console
     *
     */
    @Override
    public AbstractConsole printf(String format,
                                  Object... args)
            throws ApplicationException
    {
        if (this.console != null)
            try {
                // Console.printf is a convenience method that behaves like format.
                this.console.printf(format, args);
                return this;
            }
            catch (Exception e) {
                throw new ApplicationException("JCON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("JCON001", "No usable console found", null);
    }

    /**
     * Console error message
     *
     */
    @Override
    public AbstractConsole error(String format,
                                 Object... args)
        throws ApplicationException
    {
        // java.io.Console has no separate error stream, so error text is written to System.err.
        System.err.printf(format, args);
        return this;
     }

    /**
     * Read a line of input
     *
     */
    @Override
    public String readLine()
        throws ApplicationException
    {
        if (this.console != null)
            try {
                // Returns null at end of stream; Console reports read failures as IOError, an
                // Error rather than an Exception, so those reach the caller unwrapped.
                return this.console.readLine();
            }
            catch (Exception e) {
                throw new ApplicationException("JCON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("JCON001", "No usable console found", null);
    }

    /**
     * Read values into a string
     *
     */
    @Override
    public String readLine(String fmt,
                           Object... args)
        throws ApplicationException
    {
        if (this.console != null)
            try {
                // Console writes the formatted prompt itself before reading.
                return this.console.readLine(fmt, args);
            }
            catch (Exception e) {
                throw new ApplicationException("JCON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("JCON001", "No usable console found", null);
    }

    /**
     * Read a string up to a terminating character or end of buffer
     *
     */
    @Override
    public char[] readPassword()
        throws ApplicationException
    {
        if (this.console != null)
            try {
                // Echo is turned off while reading; null means end of stream, and the caller can
                // clear the returned array after use.
                return this.console.readPassword();
            }
            catch (Exception e) {
                throw new ApplicationException("JCON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("JCON001", "No usable console found", null);
    }

    /**
     * Read a string collected by the reader.
     *
     */
    @Override
    public char[] readPassword(String fmt,
                               Object... args)
        throws ApplicationException
    {
        if (this.console != null)
            try {
                // Console prints the formatted prompt, then reads with echo off.
                return this.console.readPassword(fmt, args);
            }
            catch (Exception e) {
                throw new ApplicationException("JCON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("JCON001", "No usable console found", null);
    }

    @Override
    public Reader reader()
        throws ApplicationException
    {
        if (this.console != null)
            try {
                // Returns the Console's own Reader; reads through it and through readLine draw on
                // the same input.
                return this.console.reader();
            }
            catch (Exception e) {
                throw new ApplicationException("JCON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("JCON001", "No usable console found", null);
    }

    @Override
    public PrintWriter writer()
        throws ApplicationException
    {
        if (this.console != null)
            try {
                // Returns the Console's PrintWriter, which AbstractCommandLine uses for help text
                // and stack traces.
                return this.console.writer();
            }
            catch (Exception e) {
                throw new ApplicationException("JCON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("JCON001", "No usable console found", null);
    }
}
