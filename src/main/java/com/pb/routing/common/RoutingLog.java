package com.pb.routing.common;

import com.pb.routing.common.util.RoutingUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The routing library's log: each entry is a numbered message of the routing bundle, filled
 * with its arguments.
 */
public final class RoutingLog {

    /**
     * One shared log for the library. Every entry goes to the logger named com.pb.routing.
     */
    private static final RoutingLog INSTANCE = new RoutingLog();

    private final Logger m_logger = LoggerFactory.getLogger("com.pb.routing");

    private RoutingLog() {
    }

    /** @return the routing log */
    public static RoutingLog getLog() {
        return INSTANCE;
    }

    /**
     * @param code the message number
     * @param args the message arguments, or null
     * @return the numbered message filled with its arguments
     */
    public String getString(int code, Object[] args) {
        return RoutingUtils.getRoutingBundleMessage(code, args);
    }

    /** @return whether debug entries are written */
    public boolean isDebugEnabled() {
        return m_logger.isDebugEnabled();
    }

    /**
     * @param code the message number
     * @param args the message arguments, or null
     */
    public void debug(int code, Object[] args) {
        // Checking the level first skips the bundle lookup and formatting when debug entries are
        // off.
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(getString(code, args));
        }
    }

    /**
     * @param code the message number
     * @param args the message arguments, or null
     * @param t the error to log with the entry
     */
    public void debug(int code, Object[] args, Throwable t) {
        if (m_logger.isDebugEnabled()) {
            m_logger.debug(getString(code, args), t);
        }
    }

    /**
     * @param code the message number
     * @param args the message arguments, or null
     */
    public void info(int code, Object[] args) {
        if (m_logger.isInfoEnabled()) {
            m_logger.info(getString(code, args));
        }
    }

    /**
     * @param code the message number
     * @param args the message arguments, or null
     */
    public void warn(int code, Object[] args) {
        // Warn and fatal always format the message, and the logger decides whether to write it.
        m_logger.warn(getString(code, args));
    }

    /**
     * @param code the message number
     * @param args the message arguments, or null
     */
    public void fatal(int code, Object[] args) {
        // SLF4J has no fatal level, so fatal entries are written at error level.
        m_logger.error(getString(code, args));
    }
}
