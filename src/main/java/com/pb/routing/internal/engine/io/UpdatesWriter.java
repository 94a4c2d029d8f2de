package com.pb.routing.internal.engine.io;

import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.util.RoutingUtils;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.internal.engine.network.update.ArcUpdate;
import com.pb.routing.internal.engine.network.update.TypeUpdate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes out arc and type updates to user specified files. If no arc updates are
 * present, then the arc update file is deleted. Same action is performed
 * with type updates.
 */
public class UpdatesWriter
{
    private static final String MPH = "mph";
    private static final String KPH = "kph";

    //Write arc/type update strings to file
    private PrintWriter m_aWriter;
    private PrintWriter m_rcWriter;
    private File m_aFile;
    private File m_rcFile;

    //To detect whether or not files should be deleted upon completion
    private int m_arcCount = 0;
    private int m_typeCount = 0;

    private static final Logger log = LoggerFactory.getLogger(UpdatesWriter.class);

    private VelocityUnit m_aUnit;
    private VelocityUnit m_rcUnit;

    /**
     * Opens both files in order, truncating each, and writes its unit header; a failure on the arc
     * file throws before the type file is touched.
     */
    public UpdatesWriter(File aFile, File rcFile) throws DataAccessException
    {
        try
        {
            m_aFile = aFile;
            // The unit must be read before the FileWriter below truncates the file, otherwise the
            // previous first line is lost and every file falls back to mph.
            m_aUnit = getUnit(m_aFile);
            m_aWriter = new PrintWriter(new BufferedWriter(new FileWriter(m_aFile)));
            // The lock's stream appends and leaves the file as it is; the header reaches disk only
            // when the buffered writer is flushed.
            FileOutputStream fileOutputStream = acquireLock(m_aFile);
            writeHeader(m_aWriter, m_aUnit);
            releaseLock(fileOutputStream, m_aFile);
        } catch (IOException e)
        {
            // Any I/O failure is reported as code 50001 with the file path.
            throw new DataAccessException(EngineErrorCodes.ERROR_WRITING_FILE, new Object[]{m_aFile.getAbsolutePath()});
        }

        try
        {
            m_rcFile = rcFile;
            m_rcUnit = getUnit(m_rcFile);
            m_rcWriter = new PrintWriter(new BufferedWriter(new FileWriter(m_rcFile)));
            FileOutputStream fileOutputStream = acquireLock(m_rcFile);
            writeHeader(m_rcWriter, m_rcUnit);
            releaseLock(fileOutputStream, m_rcFile);
        } catch (IOException | DataAccessException e)
        {
                // The arc file's writer is already open, so it is closed before failing.
                m_aWriter.close();
                throw new DataAccessException(EngineErrorCodes.ERROR_WRITING_FILE, new Object[]{m_rcFile.getAbsolutePath()});
        }
    }

    /**
     * Writes one line "mapKey:offset,speed,type,exclude" with key and offset in hex; an unset
     * speed or type is written as -1.
     */
    public void writeArcOverride(ArcUpdate update) throws DataAccessException
    {
        // Counted before writing so close() keeps the file even if this method throws.
        m_arcCount++;
        StringBuilder arcUpdateString = new StringBuilder();

        //Add UID to file
        arcUpdateString.append(Integer.toHexString(update.getMapKey()));
        arcUpdateString.append(":");
        arcUpdateString.append(Integer.toHexString(update.getOffset()));
        arcUpdateString.append(",");

        //Check for arc update values for velocity and type
        if ( update.isSpeedSet() )
        {
            // Speed is converted from the engine unit to the unit named in this file's header.
            float velocity = RoutingUtils.formatVelocityForUpdate(update.getSpeed(),
                    Engine.ENGINE_SPEED_UNIT, m_aUnit);

            arcUpdateString.append(velocity);
        } else
        {
            arcUpdateString.append("-1");
        }

        arcUpdateString.append(",");

        if ( update.isTypeSet() )
        {
            arcUpdateString.append(update.getType());
        } else
        {
            arcUpdateString.append("-1");
        }

        arcUpdateString.append(",");

        arcUpdateString.append(update.getExclude());

        // The lock only wraps the print into the buffer; the text is not flushed while the lock is
        // held.
        FileOutputStream fileOutputStream = acquireLock(m_aFile);
        m_aWriter.print(arcUpdateString);
        m_aWriter.println();
        releaseLock(fileOutputStream, m_aFile);

    }

    /**
     * Writes one line "type,speed,percent,relative"; unset speed and relative are -1, an unset
     * percentage is 0.
     */
    public void writeTypeOverride(TypeUpdate update) throws DataAccessException
    {
        m_typeCount++;

        StringBuilder typeUpdateString = new StringBuilder();

        //Add road class to file
        typeUpdateString.append(update.getType());
        typeUpdateString.append(",");

        //Check for road class update values for velocity, percent change, and relative difference
        if ( update.isSpeedSet() )
        {
            float velocity = RoutingUtils.formatVelocityForUpdate(update.getSpeed(), Engine.ENGINE_SPEED_UNIT, m_rcUnit);

            typeUpdateString.append(velocity);
        }
        else
        {
            //No input for speed
            typeUpdateString.append("-1");
        }

        typeUpdateString.append(",");

        if ( update.isPercentageChangeSet() )
        {
            typeUpdateString.append(update.getPercentageChange());
        }
        else
        {
            //No input for percentage
            typeUpdateString.append("0");
        }

        typeUpdateString.append(",");

        if ( update.isRelativeChangeSet() )
        {
            // The relative change is a velocity difference, so it gets the same unit conversion as
            // the speed.
            float velocity = RoutingUtils.formatVelocityForUpdate(update.getRelativeChange(), Engine.ENGINE_SPEED_UNIT, m_rcUnit);

            typeUpdateString.append(velocity);
        }
        else
        {
            //No input for relative difference value
            typeUpdateString.append("-1");
        }

        FileOutputStream fileOutputStream = acquireLock(m_rcFile);

        //Add road class update to file
        m_rcWriter.print(typeUpdateString);
        m_rcWriter.println();

        releaseLock(fileOutputStream, m_rcFile);
    }

    /**
     * Both writers are always closed; a file with no written updates is then deleted, leaving only
     * its header behind otherwise.
     */
    public void close()
    {
        if ( m_arcCount > 0 )
        {
            m_aWriter.close();
        } else
        {
            m_aWriter.close();
            //if no arc updates exist, then no reason for file on disk
            m_aFile.delete();
        }

        if ( m_typeCount > 0 )
        {
            m_rcWriter.close();
        } else
        {
            m_rcWriter.close();
            //if no road class exist, then no reason for file on disk
            m_rcFile.delete();
        }
    }

    /**
     * Returns the unit named on the file's first line, case and surrounding blanks ignored; a
     * missing or empty file means mph, and any other text throws 50001.
     */
    private VelocityUnit getUnit(File file) throws IOException, DataAccessException
    {
        String unit;
        VelocityUnit result;

        if (file.exists())
        {
            // use RandomAccessFile to get FileLock
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            FileReader fileReader = new FileReader(randomAccessFile.getFD());
            // lock the file and release at the end
            FileLock fileLock = randomAccessFile.getChannel().lock();
            if (fileLock.isValid())
                log.info("Lock acquired on file : " + file.getAbsolutePath());
            else
                log.warn("Could not acquire lock on file : " + file.getAbsolutePath());

            try (BufferedReader br = new BufferedReader(fileReader))
            {
                unit = br.readLine();
                // An empty existing file counts as mph.
                if (unit == null) unit = MPH;
                unit = unit.toLowerCase().trim();
            } finally {
                // The lock is not released here; it stays until the file handle is closed.
                if (!fileLock.isValid()) {
                    log.info("Lock released on file : " + file.getAbsolutePath());
                }
            }
        } else
        {
            unit = MPH;
        }

        if (unit.equals(KPH))
        {
            result = VelocityUnit.KPH;
        } else if (unit.equals(MPH))
        {
            result = VelocityUnit.MPH;
        } else
        {
            throw new DataAccessException(EngineErrorCodes.ERROR_WRITING_FILE, new Object[]{file.getAbsolutePath()});
        }
        return result;
    }

    private void writeHeader(PrintWriter writer, VelocityUnit unit)
    {
        // Anything other than MPH is written as kph, matching the two values getUnit accepts.
        if (unit == VelocityUnit.MPH)
        {
            writer.println(MPH);
        } else
        {
            writer.println(KPH);
        }
    }

    /**
     * Acquire lock on a file.
     *
     * @param file the input file
     * @return the file output stream object holding the lock on the file
     * @throws DataAccessException if an I/O error occurs
     */
    private FileOutputStream acquireLock(File file) throws DataAccessException {
        // Returns null when the file does not exist; releaseLock accepts null and does nothing.
        FileOutputStream fileOutputStream = null;

        if(!file.exists()) {
            log.warn("Failed to acquire lock on file : " + file.getAbsolutePath() + " . File does not exist");
            return null;
        }

        try {

            // Opened for appending, so the lines already written stay.
            fileOutputStream = new FileOutputStream(file, true);
            // lock the file
            FileLock fileLock = fileOutputStream.getChannel().lock();
            if (fileLock.isValid()) {
                log.info("Lock acquired on file : " + file.getAbsolutePath());
            } else {
                log.warn("Could not acquire lock on file : " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            log.error("Error occurred while locking the file ", e);
            throw new DataAccessException(EngineErrorCodes.ERROR_WRITING_FILE, new Object[]{file.getAbsolutePath()});
        }

        return fileOutputStream;
    }

    /**
     * Release the lock.
     *
     * @param fileOutputStream the file output stream that holds the lock on the
     *                         file
     * @param file             the input file
     * @throws DataAccessException if an I/O error occurs
     */
    private void releaseLock(FileOutputStream fileOutputStream, File file) throws DataAccessException {
        // Closing the stream also releases the channel lock taken in acquireLock.
        if(fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                log.error("Error occurred while locking the file ", e);
                throw new DataAccessException(EngineErrorCodes.ERROR_WRITING_FILE, new Object[0]);
            }
            log.info("Lock released for file : " + file.getAbsolutePath());
        }
    }
}
