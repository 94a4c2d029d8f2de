/*
 * BaseException subtype with no fields; each constructor forwards its code, arguments and cause or
 * source unchanged to the superclass.
 */
package com.pb.routing.engine.exceptions;

public class UpdatesException extends BaseException {

    public UpdatesException(BaseException e) {
        super(e);
    }

    public UpdatesException(int code, Object[] args) {
        super(code, args);
    }

    public UpdatesException(int code, Object[] args, Throwable rootException) {
        super(code, args, rootException);
    }

}
