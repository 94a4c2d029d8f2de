package com.pb.routing.exceptions;

import java.io.Serializable;
import java.util.Objects;

/**
 * A warning or error returned with a result: its code and message. Two infos with the same code
 * and message are equal, so a set keeps each once.
 */
public class ErrorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int m_code;
    private final String m_message;

    /**
     * @param code the message number
     * @param message the message
     */
    public ErrorInfo(int code, String message) {
        m_code = code;
        m_message = message;
    }

    /** @return the message number */
    public int getCode() {
        return m_code;
    }

    /** @return the message */
    public String getMessage() {
        return m_message;
    }

    @Override
    public boolean equals(Object o) {
        // Compares both code and message. A null message equals only another null message.
        return o instanceof ErrorInfo && ((ErrorInfo) o).m_code == m_code
                && Objects.equals(((ErrorInfo) o).m_message, m_message);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal infos hash alike, as sets and maps require.
        return m_code * 31 + Objects.hashCode(m_message);
    }

    @Override
    public String toString() {
        return m_code + ": " + m_message;
    }
}
