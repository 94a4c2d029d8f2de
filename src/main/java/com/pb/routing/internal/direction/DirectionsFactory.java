package com.pb.routing.internal.direction;

import com.pb.routing.common.RoutingLog;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.preferences.DirectionsPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;
import org.xml.sax.InputSource;

/**
 * Factory class for generating a DirectionsGenerator that properly converts
 * Route objects into narrative driving directions. This class looks for a
 * registry file called directions-registry.xml located in the jar file. If
 * the resource is found, it is read and a list of any objects implementing
 * the DirectionsGenerator interface are read and constructed using the classes
 * listed in the file.
 * <br><br>
 * If a specific descendent of DirectionsGenerator that matches the locale
 * requested cannot be found, a default instance of DirectionsGenerator is
 * instantiated and returned.
 * <br><br>
 * When getGenerator is called a DirectionsPreferences object is passed in to
 * influence the narrative directions. The primary means to determine which
 * DirectionsGenerator to instantiate is the locale identifier. However, a
 * DirectionsGenerator name in the DirectionsPreferences object is first
 * checked. If this name is not null and is not a zero length string the
 * registry is first searched for a DirectionsGenerator registered under that
 * name. In such case no other DirectionsGenerator is searched for based on
 * the desired locale.
 */
public class DirectionsFactory {
  private static final String DIRECTIONS_GENERATOR_ELEMENT = "DirectionsGenerator";
  private static final String DIRECTIONS_REGISTRY_FILE = "directions-registry.xml";
  private static final String DIRECTIONS_REGISTRY_DTD = "DirectionsRegistry.dtd";

  private DirectionsGeneratorDescriptor[] m_generatorDescriptors;
  /**
   * Maps each descriptor's name to its template generator; getGenerator copies the template
   * and never returns it.
   */
  private Map m_generatorMap;


  public DirectionsFactory() {
    m_generatorDescriptors = new DirectionsGeneratorDescriptor[0];
    m_generatorMap = new HashMap();
    Document directionsRegistry = loadRegistry(DIRECTIONS_REGISTRY_FILE);
    if (directionsRegistry != null) {
      m_generatorDescriptors = buildGeneratorList(directionsRegistry);
      for (int n = 0; n < m_generatorDescriptors.length; n++) {
        // If two descriptors share a name, the one later in the registry replaces the earlier in
        // the map, but both stay in the array for locale matching.
        m_generatorMap.put(m_generatorDescriptors[n].getName(), m_generatorDescriptors[n].getGenerator());
      }
    }
  }


  /**
   *  Gets the generator attribute of the DirectionsFactory object for the
   *  locale and preferences specified. The default DirectionsGenerator instance
   *  (com.pb.routing.internal.direction.DefaultDirectionsGenerator) is returned if
   *  no matching DirectionsGenerator instance is found
   *
   *@param  locale                          specifies the locale desired for the
   *      output strings
   *@param  prefs                           the preferences set to influence
   *      the directions created using the DirectionsGenerator
   *@return                                 the directions generator/formatter instance
   *@exception  RoutingException  if the named generator is unknown or does
   *      not support the locale
   */
  public final DirectionsGenerator getGenerator(Locale locale, DirectionsPreferences prefs) throws RoutingException {
    DirectionsGenerator returnGenerator = null;
    String specifiedName = prefs.getDirectionsGeneratorName();
    // A null or empty name normally finds nothing here; an unknown non-empty name is an error, not
    // a fallback.
    Object o = m_generatorMap.get(specifiedName);
    if (o != null) {
      returnGenerator = getNewInstance((DirectionsGenerator) o);
      // A named generator is accepted for either the full locale or its language alone; otherwise
      // the request fails rather than falling back to other generators. One that cannot be
      // copied leaves the choice to the locale search below.
      if (returnGenerator != null && !matchGenerator(locale, returnGenerator) && !matchGenerator(new Locale(locale.getLanguage()), returnGenerator)) {
        throw new RoutingException(5011, new Object[] {locale, specifiedName});
      }
    }
    else if (specifiedName != null && !specifiedName.equals("")) {
      throw new RoutingException(5012, new Object[] {specifiedName});
    }

    if (returnGenerator == null) {
      // may need better selection for multiple locale matches
      for (int n = 0; n < m_generatorDescriptors.length && returnGenerator == null; n++) {
        if (matchGenerator(locale, m_generatorDescriptors[n].getGenerator())) {
          returnGenerator = getNewInstance(m_generatorDescriptors[n].getGenerator());
        }
      }
    }

    // The second pass retries with the language only, so "fr_CA" can use a generator that lists
    // just "fr".
    if (returnGenerator == null) {
      Locale languageLocale = new Locale(locale.getLanguage());
      // may need better selection for multiple locale matches
      for (int n = 0; n < m_generatorDescriptors.length && returnGenerator == null; n++) {
        if (matchGenerator(languageLocale, m_generatorDescriptors[n].getGenerator())) {
          returnGenerator = getNewInstance(m_generatorDescriptors[n].getGenerator());
        }
      }
    }

    // if all efforts above fail, use default
    if (returnGenerator == null) {
      // The default generator is used even if it does not support the locale; ResourceBundle
      // lookup then picks its own fallback.
      returnGenerator = new DefaultDirectionsGenerator();
    }

    // initialize generator
    returnGenerator.init(prefs, locale);

    RoutingLog.getLog().debug(11008, new Object[] {returnGenerator.getClass().toString()});
    return returnGenerator;
  }


  /**
   *  Gets the generatorDescriptors attribute of the DirectionsFactory object
   *
   *@return    returns an array of the instances listed in the registry file
   */
  public DirectionsGeneratorDescriptor[] getGeneratorDescriptorList() {
    // Returns a copy so callers cannot change the factory's array; the descriptors in it are
    // shared.
    DirectionsGeneratorDescriptor[] result = new DirectionsGeneratorDescriptor[m_generatorDescriptors.length];
    System.arraycopy(m_generatorDescriptors, 0, result, 0, m_generatorDescriptors.length);
    return result;
  }


  /**
   * Instantiates a new instance of the DirectionsGenerator by simply calling
   * newInstance on the Class of the passed in DirectionsGenerator.
   *
   * @param generator   The DirectionsGenerator recipe passed in to be copied.
   * @return            The new instance constructed, if any.
   */
  private DirectionsGenerator getNewInstance(DirectionsGenerator generator) {
    DirectionsGenerator result;
    try {
      // Needs a public no-argument constructor; a failure is logged and null returned, so matching
      // continues with the next candidate.
      result = (DirectionsGenerator)generator.getClass().newInstance();
    }
    catch (Exception e) {
      result = null;
      RoutingLog.getLog().warn(13002, new Object[] { generator.getClass().toString(), e.getClass().toString() });
    }
    return result;
  }


  /**
   *  Tests to see if the supplied list of locales contains the one passed in
   *
   *@param  locale                     the desired locale
   *@param  generator                  the generator which may contain the matching
   *      locale
   *@return                            true if the generator lists no supported
   *      locales or its list contains the locale supplied
   */
  private final boolean matchGenerator(Locale locale, DirectionsGenerator generator) {
    Locale[] locales = generator.getSupportedLocales();
    // A null or empty list means the generator supports any locale.
    if ((locales != null) && (locales.length > 0)) {
      if (!Arrays.asList(locales).contains(locale)) {
        return false;
      }
    }
    return true;
  }


  /**
   *  Parses the registry object as a jdom Document object
   *
   *@param  fileName                   the resource file name for the registry
   *@return jdom Document              a jdom Document representing the XML in the
   *      registry file, or null if it cannot be found or parsed
   */
  private final Document loadRegistry(String fileName) {
    InputStream is = null;
    Document directionsRegistry = null;
    try {
      is = this.getClass().getResourceAsStream("/" + fileName);
      // A missing registry is not an error; the factory then has no descriptors and always falls
      // back to the default.
      if (is == null) {
        return null;
      }
      try {
        // The registry is validated against the DTD that it names, which is read from the jar.
        SAXBuilder builder = new SAXBuilder(XMLReaders.DTDVALIDATING);
        builder.setEntityResolver((publicId, systemId) -> systemId != null && systemId.endsWith(DIRECTIONS_REGISTRY_DTD)
          ? new InputSource(DirectionsFactory.class.getResourceAsStream("/" + DIRECTIONS_REGISTRY_DTD)) : null);
        // External entities are turned off so registry parsing never loads outside content.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        directionsRegistry = builder.build(is);
      }
      catch(Exception e) {
        // Parse failures are only printed; null is returned and the factory works as if no
        // registry were present.
        e.printStackTrace();
      }
    }
    finally {
      if (is != null) {
        try {
          is.close();
        }
        catch(IOException e) {
        }
      }
    }
    return directionsRegistry;
  }


  /**
   * Iterates through the jdom objects in the input directionsRegistry object
   * and creates DirectionsGeneratorDescriptor objects for each
   *
   * @param directionsRegistry  the JDOM of the registry file
   * @return                    an array of the DirectionsGeneratorDescriptor objects created
   */
  private final DirectionsGeneratorDescriptor[] buildGeneratorList(Document directionsRegistry) {
    List generators = directionsRegistry.getRootElement().getChildren(DIRECTIONS_GENERATOR_ELEMENT);
    List result = new ArrayList(generators.size());
    Iterator i = generators.iterator();
    Element elDirectionsGenerator = null;
    while (i.hasNext()) {
      elDirectionsGenerator = (Element) i.next();
      try {
        result.add(new DirectionsGeneratorDescriptor(elDirectionsGenerator));
      }
      catch (Exception e) {
        // A bad entry is logged and skipped so the other generators still load.
        RoutingLog.getLog().warn(13002,
          new Object[] { DirectionsGeneratorDescriptor.getGeneratorName(elDirectionsGenerator), e.getClass().toString() });
          e.printStackTrace();
      }
    }
    return (DirectionsGeneratorDescriptor[]) result.toArray(new DirectionsGeneratorDescriptor[result.size()]);
  }
}
