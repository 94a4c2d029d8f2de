/*
 * Holds the name, version, short and long descriptions and comment of a dataset, either given
 * directly or read from an XML descriptor whose root must be DatasetDefinition. The file
 * constructor opens a stream, parses it with external entities and external DTD loading turned
 * off, checks the root and hands it to processFile, which fills the fields. Each parse or
 * structure failure is rethrown as DataAccessException carrying the file's absolute path. Getters
 * for the three optional texts return an empty string instead of null, while name and version come
 * back exactly as stored.
 */
package com.pb.routing.internal.engine.dataprovider;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.internal.engine.EngineErrorCodes;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Data descriptor.
 */
public final class DataDescriptor {
    // Element names:
    private static final String DATASET_DEFINITION_ELEMENT = "DatasetDefinition";
    private static final String NAME_ELEMENT = "Name";
    private static final String VERSION_ELEMENT = "Version";
    private static final String DESCRIPTION_ELEMENT = "Description";
    private static final String SHORT_DESCRIPTION_ELEMENT = "ShortDescription";
    /**
     * ShortDescription and LongDescription are looked up as children of Description, not of the
     * root.
     */
    private static final String LONG_DESCRIPTION_ELEMENT = "LongDescription";
    private static final String COMMENT_ELEMENT = "Comment";

    /**
     * Name and version are required when read from a file; the other three stay null if their
     * elements are absent.
     */
    private String m_name;
    private String m_version;
    private String m_shortDescription;
    private String m_longDescription;
    private String m_comment;

    /**
     * Constructor.
     *
     * @param xmlDescriptorFile XML descriptor file containing a dataset descriptor
     * @throws DataAccessException upon failure to access the data
     */
    public DataDescriptor(File xmlDescriptorFile) throws DataAccessException {
        // Opened before the parsing try so the finally below runs only once a stream exists; a
        // missing file maps to ERROR_FILE_NOT_FOUND instead of ERROR_READING_FILE.
        BufferedInputStream in;
        try {
            in = new BufferedInputStream(new FileInputStream(xmlDescriptorFile));
        } catch (FileNotFoundException e) {
            throw new DataAccessException(EngineErrorCodes.ERROR_FILE_NOT_FOUND,
                    new Object[]{xmlDescriptorFile.getAbsolutePath()}, e);
        }
        try {
            try {
                // false requests a non-validating parser, so the document is not checked against
                // any DTD.
                SAXBuilder builder = new SAXBuilder(false);
                // do not resolve external entities or external DTDs
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = null;
                try {
                    doc = builder.build(in);
                } catch (IOException e) {
                    throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE,
                            new Object[]{xmlDescriptorFile.getAbsolutePath()}, e);
                }
                Element elRoot = doc.getRootElement(); // gets the root element
                // A wrong or missing root is raised as a bare JDOMException so it reaches the same
                // catch, and the same error code, as a parse failure.
                if (elRoot == null || !elRoot.getName().equals(DATASET_DEFINITION_ELEMENT)) {
                    throw new JDOMException();
                }
                processFile(elRoot);
            } catch (JDOMException e) {
                throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE,
                        new Object[]{xmlDescriptorFile.getAbsolutePath()}, e);
            }
        } finally {
            try {
                // An exception thrown here replaces any exception already leaving the try block,
                // so a failed close can hide the original error.
                in.close();
            } catch (IOException e) {
                throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE,
                        new Object[]{xmlDescriptorFile.getAbsolutePath()}, e);
            }
        }

    }

    /**
     * Constructor.
     *
     * @param shortDescription short descriptor
     * @param longDescription  long description
     * @param comment          comment
     * @param name             name
     * @param version          version
     */
    public DataDescriptor(String name, String version, String shortDescription, String longDescription,
                          String comment) {
        // Values are stored as given, including null; no element rules apply on this path.
        m_name = name;
        m_version = version;
        m_shortDescription = shortDescription;
        m_longDescription = longDescription;
        m_comment = comment;
    }

    private void processFile(Element elDatasetDefinition) throws JDOMException {
        // getChild returns only the first matching child in no namespace, so repeated Name or
        // Version elements after the first are ignored, and getText returns the text untrimmed.
        Element elName = elDatasetDefinition.getChild(NAME_ELEMENT);
        if (elName == null) {
            throw new JDOMException();
        }

        m_name = elName.getText();

        Element elVersion = elDatasetDefinition.getChild(VERSION_ELEMENT);
        if (elVersion == null) {
            throw new JDOMException();
        }

        m_version = elVersion.getText();

        Element elDescription = elDatasetDefinition.getChild(DESCRIPTION_ELEMENT);
        // A Description element with neither child leaves both descriptions null, which the
        // getters then report as empty strings.
        if (elDescription != null) {
            Element elShortDescription = elDescription.getChild(SHORT_DESCRIPTION_ELEMENT);
            if (elShortDescription != null) {
                m_shortDescription = elShortDescription.getText();
            }

            Element elLongDescription = elDescription.getChild(LONG_DESCRIPTION_ELEMENT);
            if (elLongDescription != null) {
                m_longDescription = elLongDescription.getText();
            }
        }

        Element elComment = elDatasetDefinition.getChild(COMMENT_ELEMENT);
        if (elComment != null) {
            m_comment = elComment.getText();
        }
    }

    /**
     * Returns dataset name.
     *
     * @return dataset name
     */
    public String getName() {
        return m_name;
    }

    /**
     * Returns dataset version.
     *
     * @return dataset version
     */
    public String getVersion() {
        return m_version;
    }

    /**
     * Returns short description of the dataset.
     *
     * @return Short description of the data
     */
    public String getShortDescription() {
        // Null here means the element was absent or the value was never given.
        return m_shortDescription == null ? "" : m_shortDescription;
    }

    /**
     * Returns long description of the data.
     *
     * @return Long description of the data
     */
    public String getLongDescription() {
        return (m_longDescription == null ? "" : m_longDescription);
    }

    /**
     * Returns dataset comment.
     *
     * @return Arbitrary information about the data
     */
    public String getComment() {
        return m_comment == null ? "" : m_comment;
    }

}
