package com.pb.routing.internal.engine.debug.mifmid;

import com.mapinfo.midev.dp.tab.map.styles.FontPen;
import com.pb.routing.internal.engine.debug.CostWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A CostWriter that writes out MID/MIF files
 */
public final class MifMidCostWriter extends CostWriter {

    /**
     * The MIF file takes the header and point symbols, and the MID file takes one attribute row
     * per point, in the same order.
     */
    private PrintWriter m_mifWriter;
    private PrintWriter m_midWriter;

    /**
     * Constructor.
     * 
     * @param fontPen
     *            A FontPen object represents styling information for the costs.
     * @param file
     *            File object represents output file location and name.
     * @param boundsPadding
     *            padding applied to the resulting bounds
     */
    public MifMidCostWriter(FontPen fontPen, File file, int boundsPadding) {
        // The font pen and padding are handed to the superclass before the files are opened and
        // the header is written.
        super(fontPen, boundsPadding);
        setup(file);
    }

    /**
     * Closes the streams.
     * 
     * @throws Exception
     *             problem during file closing.
     *             
     * @see com.pb.routing.internal.engine.debug.CostWriter#close()
     */
    @Override
    public void close() throws Exception {
        // Either writer may be null if setup failed, so each is checked before closing.
        if (m_midWriter != null) {
            m_midWriter.flush();
            m_midWriter.close();
        }
        if (m_mifWriter != null) {
            m_mifWriter.flush();
            m_mifWriter.close();
        }
    }

    /**
     * Writes out cost to output stream.
     * 
     * @param longitude
     *            node longitude
     * @param latitude
     *            node latitude
     * @param cost
     *            node cost
     * @param level
     *            node level
     * @param nodeId
     *            node id
     * @throws Exception
     *             problem during cost writing.
     *             
     * @see com.pb.routing.internal.engine.debug.CostWriter#writeCost(double, double, int, short, int)
     */
    @Override
    protected void writeCost(double longitude, double latitude, int cost, short level, int nodeId) throws Exception {
        // The field order must follow the header columns: Longitude, Latitude, Level, Cost,
        // NodeId.
        m_midWriter.print(longitude);
        m_midWriter.print("," + latitude);
        m_midWriter.print("," + level);
        m_midWriter.print("," + cost);
        m_midWriter.println("," + nodeId);
        m_mifWriter.println("Point " + longitude + " " + latitude);
        // Packs the foreground RGB into one integer, so 0,128,255 gives 33023.
        int colorCalc = (m_fontPen.getForegroundColor().getRed() << 16)
                + (m_fontPen.getForegroundColor().getGreen() << 8) + m_fontPen.getForegroundColor().getBlue();
        m_mifWriter.print("    Symbol (");
        // The symbol character is written as its numeric code point, not as the character itself.
        m_mifWriter.print(((int) m_fontPen.getChar()));
        m_mifWriter.print("," + colorCalc);
        m_mifWriter.print("," + m_fontPen.getPointSize());
        m_mifWriter.print(",\"MapInfo Symbols\"");
        // Style flags are summed: bold adds 1 and drop shadow adds 32, so both set gives 33.
        int fontStyle = 0;
        if (m_fontPen.isBold()) {
            fontStyle++;
        }
        if (m_fontPen.hasDropShadow()) {
            fontStyle += 32;
        }
        m_mifWriter.print("," + fontStyle);
        m_mifWriter.println(",0)");

    }

    /**
     * An IOException is only printed, which leaves the writers possibly null for later calls.
     */
    private void setup(File file) {

        try {
            m_mifWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file.getPath() + ".mif")));
            m_midWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file.getPath() + ".mid")));

            writeHeader();
        } catch (IOException e) {
            System.out.println("IOException on debug: ");
            e.printStackTrace(System.out);
        }

    }

    private void writeHeader() {

        m_mifWriter.println("Version 300");
        m_mifWriter.println("Charset \"WindowsLatin1\"");
        m_mifWriter.println("Delimiter \",\"");
        m_mifWriter.println("CoordSys Earth Projection 1, 33");
        // This must match the five column lines below and the five fields per row in writeCost.
        m_mifWriter.println("Columns 5");
        m_mifWriter.println("  Longitude Float");
        m_mifWriter.println("  Latitude Float");
        m_mifWriter.println("  Level Smallint");
        m_mifWriter.println("  Cost Integer");
        m_mifWriter.println("  NodeId Largeint");
        m_mifWriter.println("Data");
    }
}
