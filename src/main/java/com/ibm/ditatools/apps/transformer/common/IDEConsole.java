/*
 * Implements the console contract over a BufferedReader and a PrintWriter; AbstractCommandLine
 * uses it when System.console() returns null. The constructor rejects a null reader or writer.
 * Output methods delegate to the writer and reads delegate to BufferedReader.readLine. Exceptions
 * from the streams are wrapped as ECON002, and a missing stream raises ECON001.
 */
package com.ibm.ditatools.apps.transformer.common;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Reader;

import com.ibm.ditatools.apps.transformer.Copyright;

public class IDEConsole
    extends AbstractConsole
{
    private static final String COPYRIGHT = Copyright.IBM_COPYRIGHT_SHORT;

    private BufferedReader in;
    private PrintWriter    out;

    public IDEConsole(BufferedReader in, PrintWriter out) throws ApplicationException
    {
        super();

        this.in = in;
        this.out = out;
        // If either stream is null, construction fails and the static initialiser in
        // AbstractCommandLine leaves the shared console null.
        if (this.in != null && this.out != null)
            return;
        else
            throw new ApplicationException("ECON001", "No usable console found", null);
    }

    /**
     * Flush output buffer
     *
     */
    @Override
    public void flush() throws ApplicationException
    {
        if (this.out != null)
            this.out.flush();
        else
            throw new ApplicationException("ECON001", "No usable console found", null);
    }

    /**
     * Output formatted data to the console
     *
     */
    @Override
    public AbstractConsole format(String fmt,
                                  Object... args)
    throws ApplicationException
    {
        if (this.out != null)
            try {
                // PrintWriter records I/O errors internally instead of throwing, so what reaches
                // this catch is typically a bad pattern such as an IllegalFormatException.
                this.out.format(fmt, args);
                return this;
            }
            catch (Exception e) {
                throw new ApplicationException("ECON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("ECON001", "No usable console found", null);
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
        if (this.out != null)
            try {
                // On PrintWriter, printf behaves the same as format.
                this.out.printf(format, args);
                return this;
            }
            catch (Exception e) {
                throw new ApplicationException("ECON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("ECON001", "No usable console found", null);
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
        // Bypasses the wrapped writer and goes straight to System.err, so no exception is wrapped
        // here and error text does not follow the writer.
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
        if (this.in != null)
            try {
                // Returns null at end of input, as BufferedReader does.
                return this.in.readLine();
            }
            catch (Exception e) {
                throw new ApplicationException("ECON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("ECON001", "No usable console found", null);
    }

    /**
     * Read values into a string
     *
     */
    @Override
    public String readLine(String fmt,
                           Object... args) throws ApplicationException
    {
        if (this.in != null)
            try {
                // The prompt goes through printf to the writer; with autoflush on, as the static
                // initialiser sets it, the prompt appears before the read blocks.
                printf(fmt, args);
                return this.in.readLine();
            }
            catch (Exception e) {
                throw new ApplicationException("ECON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("ECON001", "No usable console found", null);
    }

    /**
     * Read a string up to a terminating character or end of buffer
     *
     */
    @Override
    public char[] readPassword() throws ApplicationException
    {
        if (this.in != null)
            try {
                // Input is echoed and read as plain text; at end of input readLine returns null,
                // and toCharArray then throws, which surfaces as ECON002.
                return this.in.readLine().toCharArray();
            }
            catch (Exception e) {
                throw new ApplicationException("ECON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("ECON001", "No usable console found", null);
    }

    /**
     * Read a string collected by the reader.
     *
     */
    @Override
    public char[] readPassword(String fmt,
                               Object... args) throws ApplicationException
    {
        if (this.in != null)
            try {
                printf(fmt, args);
                return this.in.readLine().toCharArray();
            }
            catch (Exception e) {
                throw new ApplicationException("ECON002", "Error accessing console", e);
            }
        else
            throw new ApplicationException("ECON001", "No usable console found", null);
    }

    @Override
    public Reader reader() throws ApplicationException
    {
        if (this.in != null)
            return this.in;
        else
            throw new ApplicationException("ECON001", "No usable console found", null);
    }

    @Override
    public PrintWriter writer() throws ApplicationException
    {
        if (this.out != null)
            return this.out;
        else
            throw new ApplicationException("ECON001", "No usable console found", null);
    }
}
