/*
 * Reads text lines with a one-line look-ahead and parses each line into an arc key, a map key, an
 * arc offset and four end-point values. Callers loop while hasNext is true and call getNext to
 * parse the next line. The getters then return that line's fields and keep them until the next
 * getNext.
 */
package com.pb.routing.internal.engine.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Package access.
 *
 */
final class UIDFileReader {

    ///////////////////////////////////////////////////////////////////////////
    // Private data

    private final BufferedReader m_in;

    private String m_curLine;
    private String m_nextLine;
  
    private int m_arcKey;
    private int m_mapKey;
    private int m_arcOffset;
    private int[] m_endPoints;

    ///////////////////////////////////////////////////////////////////////////
    // Construction

    protected UIDFileReader(InputStream in)
            throws FileNotFoundException, IOException {
        m_in = new BufferedReader (new InputStreamReader (in));
        m_curLine = null;
        // The first line is read here so that hasNext is already correct before any getNext call;
        // an empty input makes it false at once.
        m_nextLine = m_in.readLine();
    }

    public UIDFileReader(File file)
            throws FileNotFoundException, IOException {
        this(new FileInputStream(file));
    }

  ///////////////////////////////////////////////////////////////////////////
  // Other public methods

    public void close() throws IOException {
        m_in.close();
    }

    public boolean hasNext() {
        return (m_nextLine != null);
    }

    public void getNext()
            throws IOException {
        m_curLine = m_nextLine;
        if (m_curLine != null) {
            // Fields are split on commas and colons: a decimal arc key, a hexadecimal map key and
            // offset, then four decimal end points.
            StringTokenizer st = new StringTokenizer(m_curLine, ",:");
            m_arcKey = Integer.parseInt(st.nextToken());
            long mapKey = Long.parseLong(st.nextToken(), 16);
            long offset = Long.parseLong(st.nextToken(), 16);
            if (mapKey > Integer.MAX_VALUE) { // greater than Integer.MAX_VALUE
                // Values above Integer.MAX_VALUE are shifted down before the int cast; for
                // example, hex 80000000 ends up as -2147483648.
                mapKey = mapKey - 0x200000000L;
            }
            m_mapKey = (int) mapKey;
            m_arcOffset = (int) offset;
            m_endPoints = new int[] {Integer.parseInt (st.nextToken()),
                                     Integer.parseInt (st.nextToken()),
                                     Integer.parseInt (st.nextToken()),
                                     Integer.parseInt (st.nextToken())};
        }
        // Advances the look-ahead after parsing, so hasNext reports whether another line exists.
        m_nextLine =  m_in.readLine();  // look ahead
    }

    public int getArcKey() {
        return m_arcKey;
    }

    public int getMapKey() {
        return m_mapKey;
    }

    public int getArcOffset() {
        return m_arcOffset;
    }

    /**
     * Returns the array built for the current line; each getNext creates a new one.
     */
    public int[] getEndPoints() {
        return m_endPoints;
    }

}
