package com.pb.routing.exceptions;

/**
 * A value of a result was asked for that the result does not hold.
 */
public class DataNotAvailableException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what is not available
     */
    public DataNotAvailableException(String message) {
        // Unchecked, so result getters can throw it without a throws clause.
        super(message);
    }
}
