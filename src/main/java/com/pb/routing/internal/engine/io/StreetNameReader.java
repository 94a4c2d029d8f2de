/*
 * Looks up street names and their languages by byte offset in a file that is opened once for
 * random reading. Each decoded entry is cached in two maps keyed by that offset. On a cache miss,
 * a name lookup seeks to the offset, reads one string and splits it into name and language.
 * Language lookups go through the name lookup, so both maps are filled together. The file stays
 * open until close is called.
 */
package com.pb.routing.internal.engine.io;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.internal.engine.util.IntObjMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * StreetNameReader reads from a street name file.
 * It provides access to an arc's street name and street language.
 *
 */
public final class StreetNameReader {
  /**
   * Name cache keyed by byte offset; only readIndex fills it.
   */
  private IntObjMap m_streetNames = new IntObjMap();
  /**
   * Holds the language for each offset; null is stored when an entry has no comma, so those
   * offsets go back through getStreetName on every call, which then finds the name already cached.
   */
  private IntObjMap m_streetLanguages = new IntObjMap();
  private RandomAccessFile m_input;
  private File m_streetNameFile;

  public StreetNameReader(File streetNameFile) throws DataAccessException {
    m_streetNameFile = streetNameFile;
    try {
      m_input = new RandomAccessFile(streetNameFile, "r");
    } catch (FileNotFoundException e) {
      throw new DataAccessException(EngineErrorCodes.ERROR_FILE_NOT_FOUND, new Object[] {streetNameFile.getAbsolutePath()}, e);
    }
  }

  /**
   * Only a null cache result causes a seek and read; a second lookup of the same offset reads
   * nothing from the file.
   */
  public String getStreetName(int index) throws DataAccessException {
    String result = (String) m_streetNames.get(index);
    if (result == null) {
      readIndex(index);
      result = (String) m_streetNames.get(index);
    }
    return result;
  }

  public String[] getStreetNames(int[] indexes) throws DataAccessException {
    String result[] = new String[indexes.length];
    for (int i = 0; i < indexes.length; i++) {
      int index = indexes[i];
      result[i] = getStreetName(index);
    }
    return result;
  }

  public String getStreetLanguage(int index) throws DataAccessException {
    String result = (String) m_streetLanguages.get(index);
    if (result == null) {
      getStreetName(index);
      result = (String) m_streetLanguages.get(index);
    }
    return result;
  }

  public String[] getStreetLanguages(int[] indexes) throws DataAccessException {
    String result[] = new String[indexes.length];
    for (int i = 0; i < indexes.length; i++) {
      int index = indexes[i];
      result[i] = getStreetLanguage(index);
    }
    return result;
  }

  public void close() throws DataAccessException {
    if (m_input != null) {
      try {
        m_input.close();
      } catch (IOException e) {
        throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] {m_streetNameFile.getAbsolutePath()}, e);
      }
    }
  }

  private void readIndex(int index) throws DataAccessException {
    try {
      // The index is the byte offset of the entry; an entry is "name" or "name,language"
      m_input.seek(index);
      // readUTF expects a two-byte length prefix followed by modified UTF-8 bytes, so the offset
      // must point at that prefix.
      String inputString = m_input.readUTF();
      int languageIndex = inputString.indexOf(',');
      if (languageIndex != -1) {
        // Splits at the first comma only: "Main St,en" gives "Main St" and "en", and any later
        // comma stays in the language.
        m_streetNames.put(index, inputString.substring(0, languageIndex));
        m_streetLanguages.put(index, inputString.substring(languageIndex + 1));
      } else {
        m_streetNames.put(index, inputString);
        m_streetLanguages.put(index, null);
      }
    } catch (IOException e) {
      throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] {m_streetNameFile.getAbsolutePath()}, e);
    }
  }
}
