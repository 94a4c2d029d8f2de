package com.pb.routing.internal.response.iso;

import java.io.Serializable;

/**
 * The result of one cost of an iso, with its label.
 */
public abstract class IsoResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_tag;

    /**
     * @param tag the label of the cost
     */
    protected IsoResult(String tag) {
        // Stored as given. No null check is made here.
        m_tag = tag;
    }

    /** @return the label of the cost */
    public String getTag() {
        return m_tag;
    }
}
