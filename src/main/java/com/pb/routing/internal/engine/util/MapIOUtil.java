/*
 * Opens a map index stream and reads its version at once through the inherited readVersion. It
 * closes the stream if that read throws IOException.
 */
package com.pb.routing.internal.engine.util;

import com.pb.routing.internal.engine.io.MapIO;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class MapIOUtil extends MapIO {

	private final DataInputStream m_in;
	
	protected MapIOUtil(final InputStream in) throws FileNotFoundException, IOException {
		// Buffering wraps the raw stream, and DataInputStream supplies the typed reads that
		// readVersion uses.
		m_in = new DataInputStream(new BufferedInputStream(in));
		try {
			read();
		} catch (IOException e) {
			// Closes the stream before rethrowing, so a failed construction leaves no open file
			// for the caller to release.
			m_in.close();
			throw e;
		}
	}
	
	public MapIOUtil(final File firstIndexFile) throws FileNotFoundException, IOException {
		this(new FileInputStream(firstIndexFile));
	}

	@Override
	public void close() throws IOException {
	    m_in.close();
	}
	
	private void read() throws IOException {
		readVersion(m_in);
	}
	
	@Override
	public short getVersion() {
        return super.getVersion();
    }
	
	/**
	 * Static and delegating, so it changes the version held by MapIO rather than any one instance.
	 */
	public static void setVersion(final short version) {
        MapIO.setVersion(version);
    }

}
