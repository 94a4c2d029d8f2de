/*
 * BaseException subtype with no fields of its own; each constructor forwards its inputs unchanged,
 * so it can be caught apart from sibling types.
 */
package com.pb.routing.engine.exceptions;

public class EngineException extends BaseException {

    public EngineException(BaseException e) {
        super(e);
    }

    public EngineException(int code, Object[] args) {
        super(code, args);
    }

    public EngineException(int code, Object[] args, Throwable rootException) {
        super(code, args, rootException);
    }

}
