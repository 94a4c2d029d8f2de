package com.pb.routing.internal.engine.io;

/**
 * The Class ArcMaskUtil.
 */
public final class ArcMaskUtil {
    /**
     * An int is used internally, but setMask and getMask go through a byte, so only the low 8 bits
     * are kept.
     */
    private int m_mask = 0;

    /**
     * Resets the utility class for using with another arc.
     */
    public void reset() {
        m_mask = 0;
    }

    /**
     * Sets the mask.
     * 
     * @param mask
     *            the new mask
     */
    public void setMask(byte mask) {
        // A negative byte is sign-extended here, which sets the upper bits of the int; getMask
        // drops them again by truncating.
        m_mask = mask;
    }

    /**
     * Gets the mask.
     * 
     * @return the mask
     */
    public byte getMask() {
        return (byte) m_mask;
    }

    /**
     * Checks for mask.
     * 
     * @param mask
     *            the mask
     * @return true, if successful
     */
    public boolean hasMask(int mask) {
        // Returns true if any bit of the argument is set, not only if all of them are.
        return (m_mask & mask) != 0;
    }

    /**
     * Adds the mask.
     * 
     * @param mask
     *            the mask
     */
    public void addMask(int mask) {
        m_mask |= mask;
    }

    /**
     * Removes the mask.
     * 
     * @param mask
     *            the mask
     */
    public void removeMask(int mask) {
        // Clears only the bits given, and leaves the rest unchanged.
        m_mask &= ~mask;
    }
}
