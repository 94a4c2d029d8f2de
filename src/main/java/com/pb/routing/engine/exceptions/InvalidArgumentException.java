/*
 * Unchecked exception holding a message code and format arguments, whose text comes from the same
 * error-message bundle through MessageFormat, so throwing it needs no throws clause. Unlike
 * BaseException it has no copying constructor, and a cause is set only through the three-argument
 * constructor.
 */
package com.pb.routing.engine.exceptions;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class InvalidArgumentException extends RuntimeException {
    private static final String ENGINE_MESSAGES_BUNDLE_BASE = "com.pb.routing.engine.EngineErrorMessages";

    /**
     * Loaded once when the class initialises, so a missing default bundle makes class
     * initialisation fail rather than failing at message time.
     */
    private static final ResourceBundle DEFAULT_BUNDLE =
                                                       ResourceBundle.getBundle(
                                                                                ENGINE_MESSAGES_BUNDLE_BASE);

    private int m_serverCode = -1;
    private Object[] m_args = null;

    public InvalidArgumentException(int code, Object[] args) {
        m_serverCode = code;
        m_args = args;
    }

    public InvalidArgumentException(int code, Object[] args, Throwable rootException) {
        super(rootException);
        m_serverCode = code;
        m_args = args;
    }

    public int getCode() {
        return m_serverCode;
    }

    public Object[] getArgs() {
        return m_args;
    }

    public String getMessage(Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(ENGINE_MESSAGES_BUNDLE_BASE, locale);
        String msg = bundle.getString(String.valueOf(m_serverCode));
        return MessageFormat.format(msg, m_args);
    }

    @Override
    public String getMessage() {
        // A code with no bundle entry makes getString throw MissingResourceException from inside
        // getMessage, so even printing this exception can fail.
        String msg = DEFAULT_BUNDLE.getString(String.valueOf(m_serverCode));
        return MessageFormat.format(msg, m_args);
    }
}
