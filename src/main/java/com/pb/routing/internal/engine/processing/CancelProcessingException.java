package com.pb.routing.internal.engine.processing;

/**
 * A CancelProcessingException is thrown to cancel the processing of a request.
 */
public final class CancelProcessingException extends RuntimeException {

}
