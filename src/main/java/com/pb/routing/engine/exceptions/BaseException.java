/*
 * Checked exception base holding a numeric message code and format arguments instead of text. The
 * text is built on demand from the engine error-message bundle, keyed by the code's decimal
 * string, and filled in by MessageFormat. The copying constructor keeps the source's code and
 * arguments and also records the source as the cause.
 */
package com.pb.routing.engine.exceptions;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class BaseException extends Exception {
    private static final String ENGINE_MESSAGES_BUNDLE_BASE = "com.pb.routing.engine.EngineErrorMessages";

    private static final ResourceBundle DEFAULT_BUNDLE =
                                                       ResourceBundle.getBundle(
                                                                                ENGINE_MESSAGES_BUNDLE_BASE);

    private int m_serverCode = -1;
    private Object[] m_args = null;

    protected BaseException(BaseException e) {
        super(e);
        m_serverCode = e.getCode();
        m_args = e.getArgs();
    }

    protected BaseException(int code, Object[] args) {
        m_serverCode = code;
        m_args = args;
    }

    protected BaseException(int code, Object[] args, Throwable rootException) {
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

    /**
     * Loads the bundle for the given locale on every call. For example, code 42 with args {"N1"}
     * reads key "42" and puts N1 in place of {0}; a missing key throws MissingResourceException.
     */
    public String getMessage(Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(ENGINE_MESSAGES_BUNDLE_BASE, locale);
        String msg = bundle.getString(String.valueOf(m_serverCode));
        return MessageFormat.format(msg, m_args);
    }

    @Override
    public String getMessage() {
        String msg = DEFAULT_BUNDLE.getString(String.valueOf(m_serverCode));
        return MessageFormat.format(msg, m_args);

    }
}
