package com.pb.routing.exceptions;

import com.pb.routing.common.util.RoutingUtils;

/**
 * An unchecked error of the routing library, with a numbered code; its message is the numbered
 * text of the routing bundle filled with the arguments.
 */
public class RoutingRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int m_code;
    private final Object[] m_args;

    /**
     * @param code the message number
     * @param detail a detail added after the message, or null
     * @param args the message arguments, or null
     */
    public RoutingRuntimeException(int code, String detail, Object[] args) {
        // The bundle message is built once in either branch, and a detail goes after it, separated
        // by one space. The cause-taking constructor has no detail parameter.
        super(detail == null ? RoutingUtils.getRoutingBundleMessage(code, args)
                : RoutingUtils.getRoutingBundleMessage(code, args) + " " + detail);
        m_code = code;
        // The array is kept as given, not copied, so the caller's later changes to it show through
        // getArgs.
        m_args = args;
    }

    /**
     * @param code the message number
     * @param cause the error that caused this one
     * @param args the message arguments, or null
     */
    public RoutingRuntimeException(int code, Throwable cause, Object[] args) {
        super(RoutingUtils.getRoutingBundleMessage(code, args), cause);
        m_code = code;
        m_args = args;
    }

    /** @return the message number */
    public int getCode() {
        return m_code;
    }

    /** @return the message arguments, or null */
    public Object[] getArgs() {
        return m_args;
    }
}
