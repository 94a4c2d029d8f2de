/*
 * Separate catchable BaseException subtype; all three constructors delegate their code, arguments
 * and cause or source unchanged.
 */
package com.pb.routing.engine.exceptions;

public class QueryException extends BaseException {

    public QueryException(BaseException e) {
        super(e);
    }

    public QueryException(int code, Object[] args) {
        super(code, args);
    }

    public QueryException(int code, Object[] args, Throwable rootException) {
        super(code, args, rootException);
    }

}
