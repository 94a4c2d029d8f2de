package com.pb.routing.internal.direction;

import org.jdom2.Element;

/**
 * This class contains descriptor information for a given directions generator.
 * It is used to store information about the engine loaded by VRP, both options
 * and information from the "Descriptor" XML tag.
 */
class DirectionsGeneratorDescriptor
{
    /**
     * Holds only the Name and Class children of the descriptor element; both are required, and a
     * missing one fails with a NullPointerException in the constructor.
     */
    private final String m_name;
    private final DirectionsGenerator m_generator;
    private String m_shortDescription;
    private String m_longDescription;
    private String m_comment;

    //////////////////////////////////////////////////////////////////////////
    // Descriptor XML tags
    //
    private static final String NAME_ELEMENT             = "Name";
    private static final String CLASS_ELEMENT            = "Class";
    private static final String DESCRIPTION_ELEMENT      = "Description";
    private static final String SHORT_DESCRIPTION_ELEMENT = "ShortDescription";
    private static final String LONG_DESCRIPTION_ELEMENT = "LongDescription";

    private static final String COMMENT_ELEMENT          = "Comment";

    /**
     * Builds a new generator instance for each descriptor, so two descriptors naming the same
     * class still get separate, independently initialized engines.
     */
    DirectionsGeneratorDescriptor(Element elDirectionsGenerator)
        throws ClassNotFoundException, InstantiationException,
               IllegalAccessException
    {
        m_name = elDirectionsGenerator.getChild(NAME_ELEMENT).getText();

        String className  = elDirectionsGenerator.getChild(CLASS_ELEMENT).getText();

        // Create a DirectionsGenerator from the class name
        Class classObject = Class.forName(className);
        // Needs a public no-argument constructor; a class that does not implement
        // DirectionsGenerator fails here with ClassCastException rather than a declared exception.
        m_generator = (DirectionsGenerator)classObject.newInstance();

        // Fill in descriptor information
        Element elDescription = elDirectionsGenerator.getChild(DESCRIPTION_ELEMENT);
        if (elDescription != null)
        {
            // Once a Description element is present, ShortDescription is required inside it; only
            // LongDescription may be left out.
            Element elShortDescription = elDescription.getChild(SHORT_DESCRIPTION_ELEMENT);
            m_shortDescription = elShortDescription.getText();

            Element elLongDescription = elDescription.getChild(LONG_DESCRIPTION_ELEMENT);
            if (elLongDescription != null)
                m_longDescription = elLongDescription.getText();
        }
        
        // Fill in comment (if any)
        Element elComment = elDirectionsGenerator.getChild(COMMENT_ELEMENT);
        if (elComment != null)
            m_comment = elComment.getText();
    }

    public String getName() { return m_name; }

    public DirectionsGenerator getGenerator() { return m_generator; }

    /**
     * The three description getters return an empty string, never null, when the tag was absent.
     */
    public String getShortDescription()
    {
        return m_shortDescription != null? m_shortDescription : "";
    }

    public String getLongDescription()
    {
        return m_longDescription != null? m_longDescription : "";
    }

    public String getComment()
    {
        return m_comment != null? m_comment : "";
    }

    /**
     * Return the value of the name tag for this DirectionsGeneratorDescriptor
     */
    static String getGeneratorName(Element elDirectionsGenerator)
    {
        // Reads the name without loading or instantiating the class, so callers can check the name
        // before paying for reflection.
        return elDirectionsGenerator.getChild(NAME_ELEMENT).getText();
    }
}
