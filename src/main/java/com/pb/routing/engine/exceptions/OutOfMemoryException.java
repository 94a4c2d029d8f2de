/*
 * Checked subtype of BaseException with no extra members; each constructor forwards code,
 * arguments and cause or source exactly as given.
 */
package com.pb.routing.engine.exceptions;

public class OutOfMemoryException extends BaseException {

    public OutOfMemoryException(BaseException e) {
        super(e);
    }

    public OutOfMemoryException(int code, Object[] args) {
        super(code, args);
    }

    public OutOfMemoryException(int code, Object[] args, Throwable rootException) {
        super(code, args, rootException);
    }

}
