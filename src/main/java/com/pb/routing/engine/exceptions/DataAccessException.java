/*
 * Adds no state to BaseException; its constructors pass the code, arguments and cause or source
 * unchanged, giving callers a separate type to catch.
 */
package com.pb.routing.engine.exceptions;

public class DataAccessException extends BaseException {

    public DataAccessException(BaseException e) {
        super(e);
    }

    public DataAccessException(int code, Object[] args) {
        super(code, args);
    }

    public DataAccessException(int code, Object[] args, Throwable rootException) {
        super(code, args, rootException);
    }

}
