/*
 * BaseException subtype adding no state; its constructors pass the code, arguments and cause or
 * source through unchanged, giving callers a separate type to catch.
 */
package com.pb.routing.engine.exceptions;

public class InvalidInputException extends BaseException {

    public InvalidInputException(BaseException e) {
        super(e);
    }

    public InvalidInputException(int code, Object[] args) {
        super(code, args);
    }

    public InvalidInputException(int code, Object[] args, Throwable rootException) {
        super(code, args, rootException);
    }

}
