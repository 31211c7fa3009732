package com.ibm.ditatools.apps.transformer.transform;

import com.ibm.ditatools.apps.transformer.common.SimpleLog;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The abstract base class for the simple transforms.
 *
 */
public abstract class AbstractSimpleTransform {
    private static final String COPYRIGHT = "\u00a9 Copyright Example Vendor 2012, 2013.";
    
    /**
     * These stay null under the protected no-argument constructor until a subclass assigns them.
     */
    protected InputStream sourcestream = null;
    protected OutputStream destinationstream = null;
    protected Source source = null;
    protected Result destination = null;
    
    /**
     * Construct an empty transform object.
     */
    protected AbstractSimpleTransform() {
    }
    
    /**
     * Construct an instance of the transform object wrapping the given
     * streams as the transform source and result.
     * 
     * @param sourcestream
     * 		The stream for reading the content to convert.
     * @param destinationstream
     * 		The stream the transform result is to be written to.
     */
    public AbstractSimpleTransform(InputStream sourcestream, OutputStream destinationstream) {
        this.sourcestream = sourcestream;
        this.destinationstream = destinationstream;
        // The raw streams are kept alongside their wrappers and both refer to the same stream
        // objects, so reading or writing through one also moves the other.
        source = new StreamSource(sourcestream);
        destination = new StreamResult(destinationstream);
    }
    
    /**
     * Construct an instance of the transform object with the given
     * transform source and result.
     * 
     * @param source
     * 		The source of the content to convert.
     * @param destination
     * 		The result the transform output is to be written to.
     */
    public AbstractSimpleTransform(Source source, Result destination) {
        // This constructor leaves sourcestream and destinationstream null, so subclasses built
        // this way must use only source and destination.
        this.source = source;
        this.destination = destination;
    }

    /**
     * Provided for subclasses to run the transform and perform all of the
     * necessary formatting. The implementation is expected to write the
     * transform results to the destination.
     * 
     * @return
     * 		Returns true for a successful transform or false for a failed
     * 		transform attempt.
     */
    protected abstract boolean transform();
    
    /**
     * Report an error with an exception.
     * 
     * @param where
     * 		The criteria for locating the error such as passing the
     * 		name of the XML element where the error occurred or a value
     * 		out of range.
     * @param e
     * 		The exception that was thrown. May be null.
     */
    protected void reportError(String where, Exception e) {
        // A null exception goes to the overload without one, so callers may pass null when nothing
        // was thrown; both branches pass the same code 255.
        if (null != e) {
        SimpleLog.error(where, 255, e);
        } else {
            SimpleLog.error(where, 255);
        }
    }
    
    /**
     * Report an informational message.
     * 
     * @param message
     * 		The message to log.
     */
    protected void reportMessage(String message) {
        SimpleLog.message(message);
    }
}
