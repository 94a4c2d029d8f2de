package com.pb.routing.exceptions;

import com.pb.routing.common.util.RoutingUtils;

/**
 * A checked error of the routing library. It carries a numbered code and the arguments of its
 * message; the message is the numbered text of the routing bundle filled with the arguments.
 */
public class RoutingException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int m_code;
    private final Object[] m_args;

    /**
     * @param code the message number
     * @param args the message arguments, or null
     */
    public RoutingException(int code, Object[] args) {
        this(code, args, null);
    }

    /**
     * @param code the message number
     * @param args the message arguments, or null
     * @param cause the error that caused this one
     */
    public RoutingException(int code, Object[] args, Throwable cause) {
        // The message is fixed here from the bundle in the default locale. Changing the locale
        // later does not change it.
        super(RoutingUtils.getRoutingBundleMessage(code, args), cause);
        m_code = code;
        // The arguments array is stored as given, not copied.
        m_args = args;
    }

    /**
     * An error with a plain message and no code (-1).
     *
     * @param message the message
     */
    public RoutingException(String message) {
        super(message);
        // -1 marks a plain message, and no bundle lookup takes place.
        m_code = -1;
        m_args = null;
    }

    /**
     * An error with the same code, arguments and message as another, which becomes its cause.
     *
     * @param e the other error
     */
    public RoutingException(RoutingException e) {
        // Reuses the other error's message rather than looking it up again. Keeping that error as
        // the cause keeps its stack trace.
        super(e.getMessage(), e);
        m_code = e.getCode();
        m_args = e.getArgs();
    }

    /** @return the message number, or -1 for a plain message */
    public int getCode() {
        return m_code;
    }

    /** @return the message arguments, or null */
    public Object[] getArgs() {
        return m_args;
    }
}
