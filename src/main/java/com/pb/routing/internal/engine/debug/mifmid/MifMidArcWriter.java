package com.pb.routing.internal.engine.debug.mifmid;

import com.mapinfo.midev.dp.tab.map.styles.Pen;
import com.pb.routing.internal.engine.debug.ArcWriter;
import com.pb.routing.internal.engine.util.Coord;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 *
 * An ArcWriter that writes out MID/MIF files
 */
public final class MifMidArcWriter extends ArcWriter {
    /**
     * The MIF file holds the header, geometry and pen lines, while the MID file holds one
     * comma-separated attribute row per arc; rows match up by order, so both must be written for
     * every arc.
     */
    private PrintWriter m_mifWriter;
    private PrintWriter m_midWriter;

    /**
     * Constructor.
     * 
     * @param pen
     *            A Pen object represents styling information for the arc.
     * @param file
     *            File object represents output file location and name.
     */
    public MifMidArcWriter(Pen pen, File file) {
        // The pen must be set by the superclass before setup runs, since later arcs read m_pen for
        // styling.
        super(pen);
        setup(file);
    }

    /**
     * Closes the streams.
     * 
     * @throws Exception
     *             problem during file closing.
     *             
     * @see com.pb.routing.internal.engine.debug.ArcWriter#close()
     */
    @Override
    public void close() throws Exception {
        // Either writer may be null if setup caught an IOException, so each is checked before
        // flushing and closing.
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
     * Writes out arc to output stream.
     * 
     * @param uid
     *            arc UID
     * @param begLon
     *            arc starting longitude
     * @param begLat
     *            arc starting latitude
     * @param begLev
     *            arc starting level
     * @param endLon
     *            arc ending longitude
     * @param endLat
     *            arc ending latitude
     * @param endLev
     *            arc ending level
     * @param type
     *            arc functional type
     * @param oneway
     *            arc direction
     * @param length
     *            arc length
     * @param speed
     *            arc speed
     * @param intermediatePoints
     *            arc intermediate points
     * @param time
     *            arc travel time           
     * @throws Exception
     *             problem during arc writing.
     *             
     * @see com.pb.routing.internal.engine.debug.ArcWriter#writeArc(String, int, int, short, int, int, short, byte, byte, int, short, int[], int)
     */
    @Override
    protected void writeArc(String uid, int begLon, int begLat, short begLev, int endLon, int endLat, short endLev,
            byte type, byte oneway, int length, short speed, int[] intermediatePoints, int time) throws Exception {
        // The field order here must match the column order declared in writeHeader: Type, Length,
        // UID, Speed, Time, Oneway, BegLev, EndLev.
        m_midWriter.print(type);
        m_midWriter.print("," + length);
        m_midWriter.print("," + uid);
        m_midWriter.print("," + speed);
        m_midWriter.print("," + time);
        m_midWriter.print("," + oneway);
        m_midWriter.print("," + begLev);
        m_midWriter.println("," + endLev);
        // intermediatePoints holds lon,lat pairs, so a six-element array gives 3 shape points and
        // a Pline of 5 vertices once the begin and end points are added.
        if (intermediatePoints.length > 0) {
            // The vertex count includes both endpoints, hence the +2.
            m_mifWriter.println("Pline " + (intermediatePoints.length / 2 + 2));
            m_mifWriter.println("" + Coord.convertToDouble(begLon) + " " + Coord.convertToDouble(begLat));
            for (int i = 0; i < intermediatePoints.length / 2; i++) {
                m_mifWriter.println("" + Coord.convertToDouble(intermediatePoints[i * 2]) + " "
                        + Coord.convertToDouble(intermediatePoints[i * 2 + 1]));
            }
            m_mifWriter.println("" + Coord.convertToDouble(endLon) + " " + Coord.convertToDouble(endLat));
        } else {
            // With no shape points, a single two-point Line record is written in place of a Pline.
            m_mifWriter.println("Line " + Coord.convertToDouble(begLon) + " " + Coord.convertToDouble(begLat) + " "
                    + Coord.convertToDouble(endLon) + " " + Coord.convertToDouble(endLat));
        }
        // Packs RGB into one 24-bit integer, so red 255, green 0, blue 0 gives 16711680.
        int colorCalc = (m_pen.getColor().getRed() << 16) + (m_pen.getColor().getGreen() << 8)
                + m_pen.getColor().getBlue();
        m_mifWriter.print("    Pen ");
        m_mifWriter.print("(" + m_pen.getWidth());
        m_mifWriter.print("," + m_pen.getPattern());
        m_mifWriter.println("," + colorCalc + ")");
    }

    /**
     * On an IOException the writers stay null or half-opened, and the error is only printed, so a
     * later writeArc can fail with a NullPointerException.
     */
    private void setup(File file) {

        try {
            // The .mif and .mid extensions are appended to the given path, so the file passed in
            // should carry no extension.
            m_mifWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file.getPath() + ".mif")));
            m_midWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file.getPath() + ".mid")));

            // The header has to come before any arc data, because the MIF layout requires the
            // column list before the Data line.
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
        // This must equal the number of column lines below and the number of fields written per
        // MID row in writeArc.
        m_mifWriter.println("Columns 8");
        m_mifWriter.println("Type\tInteger");
        m_mifWriter.println("Length\tInteger");
        m_mifWriter.println("UID\tChar(15)");
        m_mifWriter.println("Speed\tInteger");
        m_mifWriter.println("Time\tInteger");
        m_mifWriter.println("Oneway Integer");
        m_mifWriter.println("BegLev Smallint");
        m_mifWriter.println("EndLev Smallint");
        m_mifWriter.println("Data");
    }
}
