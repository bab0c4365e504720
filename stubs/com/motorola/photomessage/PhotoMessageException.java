/*
 * Stand-in for the phone's com.motorola.photomessage.PhotoMessageException: a message could not
 * be sent.
 */
package com.motorola.photomessage;

public class PhotoMessageException extends Exception {
    public PhotoMessageException(String message) {
        super(message);
    }
}
