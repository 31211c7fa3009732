/*
 * Carries an optional message identifier and prefix alongside the usual message and cause, and
 * combines them in getMessage. The identifier goes before the text when it is non-empty, and the
 * prefix appears only while useprefix is set, which getMessage(boolean) does for a single call.
 */
package com.ibm.ditatools.apps.transformer.common;

import com.ibm.ditatools.apps.transformer.Copyright;

public class ApplicationException
        extends Exception
{
    private static final String COPYRIGHT = Copyright.IBM_COPYRIGHT_SHORT;

    private static final long serialVersionUID = 4027598526719113499L;

    private static final String PREFIX = "IDWB Exception";

    protected String prefix = PREFIX;
    private String messageId = null;
    private String[] reasonargs;

    protected boolean useprefix = false;

    public ApplicationException(String messageId,
                                String message,
                                Throwable cause)
    {
        super(message, cause);

        this.messageId = messageId;
    }

    public ApplicationException(String prefix,
                                String messageId,
                                String message,
                                Throwable cause)
    {
        super(message, cause);

        this.messageId = messageId;
        // A null or empty prefix keeps the default.
        if (prefix != null && prefix.length() > 0)
            this.prefix = prefix;
    }

    @Override
    public String getMessage()
    {
        String text;

        // Example: identifier "IDW9000F" with message "bad" gives "IDW9000F: bad"; with useprefix
        // set, the prefix and a space come first.
        if (this.messageId != null && this.messageId.length() > 0)
            text = (this.useprefix ? this.prefix + " " : "") + this.messageId + ": " + super.getMessage();
        else
            text = (this.useprefix ? this.prefix + ": " : "") + super.getMessage();

        return text;
    }

    public String getMessage(boolean useprefix)
    {
        // Saves and restores the flag, so later plain getMessage calls keep the instance's own
        // setting.
        boolean save = this.useprefix;

        this.useprefix = useprefix;
        String output = getMessage();
        this.useprefix = save;

        return output;
    }

    public String getMessageId()
    {
        return this.messageId;
    }
}
