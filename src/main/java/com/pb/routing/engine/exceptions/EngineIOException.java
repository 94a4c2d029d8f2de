/*
 * Distinct checked subtype of BaseException; every constructor hands its code, arguments and cause
 * or source straight to the superclass.
 */
package com.pb.routing.engine.exceptions;

public class EngineIOException extends BaseException {

    public EngineIOException(BaseException e) {
        super(e);
    }

    public EngineIOException(int code, Object[] args) {
        super(code, args);
    }

    public EngineIOException(int code, Object[] args, Throwable rootException) {
        super(code, args, rootException);
    }

}
