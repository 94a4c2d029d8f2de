/*
 * Turns routes and route transitions into localized narrative text by looking up patterns in a
 * resource bundle and filling them with MessageFormat. init must run first: it stores the
 * preferences and locale and loads the bundle, and until then both generate methods throw
 * IllegalStateException. generateSummaryString picks a summary pattern by route type and fills in
 * total distance and time. generateDirection picks a pattern by transition description and hands
 * it to format, whose helper methods build arguments 0 to 7 from the transition and its
 * destination street. The helpers read the preferences for name, distance and time options.
 */
package com.pb.routing.internal.direction;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.AngularUnit;
import com.pb.routing.common.RoadType;
import com.pb.routing.common.UnitFormat;
import com.pb.routing.internal.preferences.DirectionsPreferences;
import com.pb.routing.internal.response.MultiPointResult;
import com.pb.routing.internal.route.IntermediatePoint;
import com.pb.routing.internal.route.Route;
import com.pb.routing.internal.route.RouteStreet;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of DirectionsGenerator for generating narrative directions in
 * many languages whose strings are located in a .properties file
 */
class DefaultDirectionsGenerator implements DirectionsGenerator {
  /**
   * Each entry is language-only, except the two Chinese ones, which carry their country; the
   * factory falls back from a full locale to its language, so a request for "de_AT" can still
   * match the "de" entry here.
   */
  private static final Locale[] SUPPORTED_LOCALES = new Locale[] {
    new Locale("da"),
    new Locale("de"),
    new Locale("en"),
    new Locale("es"),
    new Locale("fi"),
    new Locale("fr"),
    new Locale("it"),
    new Locale("nl"),
    new Locale("no"),
    new Locale("pt"),
    new Locale("sv"),
    new Locale("ja"),
    new Locale("ru"),
    new Locale("tr"),
    new Locale("sk"),
    new Locale("hu"),
    new Locale("lt"),
    new Locale("et"),
    new Locale("lv"),
    new Locale("hr"),
    new Locale("ro"),
    new Locale("sl"),
    new Locale("cs"),
    new Locale("zh", "TW"),
    new Locale("zh", "CN"),
    new Locale("sq"),
  };


  /**
   * Null until init; every localized string in this class is read from it, so any lookup before
   * init would fail.
   */
  private ResourceBundle m_directionsResourceBundle;
  /**
   * Replaced by init; holds the name, distance, time and style options read by the argument
   * helpers and the bundle choice.
   */
  private DirectionsPreferences m_prefs = new DirectionsPreferences();
  /**
   * Drives bundle selection and all number and unit formatting; init overwrites the English
   * default.
   */
  private Locale m_locale = Locale.ENGLISH;
  /**
   * Set only by init; both public generate methods check it before touching the bundle.
   */
  private boolean m_isInitialized = false;


  /**
   * {@inheritDoc}
   */
  @Override
  public Locale[] getSupportedLocales() {
    // Returns the shared static array itself, so every instance and caller sees the same array
    // object.
    return SUPPORTED_LOCALES;
  }


  /**
   * @return DirectionsPreferences
   */
  public DirectionsPreferences getDirectionsPreferences() {
    return m_prefs;
  }


  /**
   * @return Locale
   */
  public Locale getLocale() {
    return m_locale;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void init(DirectionsPreferences prefs, Locale locale) {
    m_prefs = prefs;
    m_locale = locale;
    // Must follow the two assignments above, because getAppropriateBundle reads both the new
    // locale and the new preferences' directions style.
    m_directionsResourceBundle = this.getAppropriateBundle();
    m_isInitialized = true;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public String generateSummaryString(Route route) {
    if ( !m_isInitialized )
      throw new IllegalStateException();

    // Holds the summary pattern; for multipoint routes it accumulates several lines that are then
    // formatted together as one pattern.
    StringBuilder buf = new StringBuilder(100);
    Object[] args = new Object[7];
    // Filling with empty strings makes placeholders {0} to {3} and {6} render as nothing; only {4}
    // and {5} receive values below.
    Arrays.fill(args, "");

    // Type 0 uses the plain summary, 2 the section summary and 1 the multipoint summary; any other
    // type leaves buf empty, so the method returns an empty string.
    byte type = route.getType();
    if (type == 0) {
      buf.append(m_directionsResourceBundle.getString("ROUTE_SUMMARY"));
    }
    else if (type == 2) {
      buf.append(m_directionsResourceBundle.getString("ROUTE_SECTION_SUMMARY"));
    }
    else if (type == 1) {

      // use the NumberFormat to deal with locale
      NumberFormat latLongFormat = NumberFormat.getInstance(m_locale);
      // Platform-dependent, so the multipoint summary uses the separator of the running system.
      String lineSeparator = System.getProperty("line.separator");

      buf.append(m_directionsResourceBundle.getString("ROUTE_SUMMARY"));
      buf.append(lineSeparator);
      buf.append(m_directionsResourceBundle.getString("INTERMEDIATE_POINTS_SUMMARY"));
      buf.append(lineSeparator);
      String summaryDetailFormat = m_directionsResourceBundle.getString("INTERMEDIATE_POINTS_DETAIL");

      // Type 1 routes must be MultiPointResult instances; any other class here fails the cast.
      IntermediatePoint[] points = ((MultiPointResult)route).getIntermediatePoints();

      // An empty detail pattern skips the per-point lines entirely, leaving only the two header
      // lines.
      if (summaryDetailFormat.length() > 0) {
        for (int n = 0; n < points.length; n++) {
          DirectPosition rp = points[n].getRoutePoint();
          double level;
          // A route point without an M value gets level 0.
          if (rp.getM() != null) {
            level = rp.getM().getDouble();
          }
          else {
            level = 0d;
          }

          // Coordinates are formatted with the locale's NumberFormat before substitution, so an X
          // of 1234.5678 appears as "1,234.568" for English and "1.234,568" for German.
          buf.append(MessageFormat.format(summaryDetailFormat, latLongFormat.format(rp.getX()), latLongFormat.format(rp.getY()), latLongFormat.format(level) ));
          // Separators go only between points, so no trailing line break follows the last point.
          if (n != points.length - 1) {
            buf.append(lineSeparator);
          }
        }
      }
    }

    // A single UnitFormat for the locale formats both the route distance and the route time.
    UnitFormat format = UnitFormat.getInstance(m_locale);

    args[4] = format.format(route.getDistance());
    args[5] = format.format(route.getTime());

    // The whole assembled text is parsed as one pattern, so {4} and {5} in any of the summary
    // lines receive the same distance and time.
    return MessageFormat.format(buf.toString(), args);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public String generateDirection(Transition transition) {
    if ( !m_isInitialized )
      throw new IllegalStateException();

    String result;
    // Selects the bundle key; descriptions without a case of their own fall to the plain street
    // pattern.
    int description = transition.getDescription();

    switch (description) {
      case Transition.TRANSITION_TYPE_START_POINT_TO_ACCESS_WAY:
        result = format(m_directionsResourceBundle.getString("POINT_TO_ROAD_DIRECTIONS"), transition);
        break;

      case Transition.TRANSITION_TYPE_START_POINT_ON_STREET:
        result = format(m_directionsResourceBundle.getString("BEGIN_ON_ROAD_DIRECTIONS"), transition);
        break;

      case Transition.TRANSITION_TYPE_START_STREET_FOR_FOCUS:
        result = format(m_directionsResourceBundle.getString("FOCUSED_BEGIN_ON_ROAD_DIRECTIONS"), transition);
        break;

      case Transition.TRANSITION_TYPE_STREET_TO_ROUNDABOUT:
        result = format(m_directionsResourceBundle.getString("ROUNDABOUT_DIRECTIONS"), transition);
        break;

      case Transition.TRANSITION_TYPE_ROUNDABOUT_TO_STREET:
        // The count is read from the street being left; counts 1 to 10 each have their own key,
        // while 0, negative counts and anything above 10 use the OTHER key.
        switch (transition.getFromStreet().getRoundaboutExitCount()) {
          case 1:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_1"), transition);
            break;
          case 2:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_2"), transition);
            break;
          case 3:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_3"), transition);
            break;
          case 4:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_4"), transition);
            break;
          case 5:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_5"), transition);
            break;
          case 6:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_6"), transition);
            break;
          case 7:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_7"), transition);
            break;
          case 8:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_8"), transition);
            break;
          case 9:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_9"), transition);
            break;
          case 10:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_10"), transition);
            break;
          default:
            result = format(m_directionsResourceBundle.getString("STREET_FROM_ROUNDABOUT_DIRECTIONS_EXIT_OTHER"), transition);
            break;
        }
        break;

      case Transition.TRANSITION_TYPE_RAMP_TO_STREET:
        // Only the destination street's first segment is tested: a road type with exits means
        // joining a highway from a ramp, otherwise the generic ramp pattern is used.
        if (DirectionsUtil.isRoadTypeWithExits(transition.getToStreet().getFirstSegment().getRoadType())) {
          result = format(m_directionsResourceBundle.getString("HIGHWAY_FROM_RAMP_DIRECTIONS"), transition);
        }
        else {
          result = format(m_directionsResourceBundle.getString("RAMP_DIRECTIONS"), transition);
        }
        break;

      case Transition.TRANSITION_TYPE_STREET_TO_FERRY:
        result = format(m_directionsResourceBundle.getString("FERRY_DIRECTIONS"), transition);
        break;

      case Transition.TRANSITION_TYPE_ACCESS_WAY_TO_END_POINT:
        result = format(m_directionsResourceBundle.getString("LAST_STREET_DIRECTIONS"), transition);
        break;

      case Transition.TRANSITION_TYPE_END_POINT_ON_STREET:
        result = format(m_directionsResourceBundle.getString("NAMED_LAST_STREET_DIRECTIONS"), transition);
        break;

      case Transition.TRANSITION_TYPE_LAST_STREET_FOR_FOCUS:
        // An empty destination name selects the unnamed focused pattern; a null name would throw
        // here.
        if (transition.getToStreet().getStreetName().length() == 0) {
          result = format(m_directionsResourceBundle.getString("FOCUSED_LAST_STREET_DIRECTIONS"), transition);
        }
        else {
          result = format(m_directionsResourceBundle.getString("FOCUSED_NAMED_LAST_STREET_DIRECTIONS"), transition);
        }
        break;

      // Covers every other description, including transitions onto a ramp, whose exit side is
      // supplied through argument 0.
      default:
        result = format(m_directionsResourceBundle.getString("STREET_DIRECTIONS"), transition);
        break;
    }
    return result;
  }


  private ResourceBundle getAppropriateBundle() {
    // The standard bundle is read through UTF8Control; a missing bundle makes getBundle throw
    // MissingResourceException and init fails.
    ResourceBundle result = ResourceBundle.getBundle("com.pb.routing.DirectionsStrings", m_locale, UTF8Control.getInstance());
    byte style = m_prefs.getDirectionsStyle();
    // style 1 selects the terse directions strings
    if (style == 1) {
      // The terse bundle replaces the standard one and is loaded without UTF8Control, so it uses
      // the JDK's default properties loading.
      result = ResourceBundle.getBundle("com.pb.routing.TerseDirectionsStrings", m_locale);
    }
    return result;
  }


  private String format(String pattern, Transition transition) {
    // Arguments 8 and 9 are passed as the literal text "{8}" and "{9}", so those placeholders
    // survive unchanged in the returned string.
    String result = MessageFormat.format(pattern, new Object[] {
      this.getArg0(transition),
      this.getArg1(transition.getToStreet()),
      this.getArg2(transition.getToStreet()),
      this.getArg3(transition.getToStreet()),
      this.getArg4(transition.getToStreet()),
      this.getArg5(transition.getToStreet()),
      this.getArg6(transition.getToStreet()),
      this.getArg7(transition),
      "{8}",
      "{9}"
    });
    // tidy up the blanks and brackets left by empty arguments
    result = StringUtils.replace(result, "()", "");
    // Runs after "()" removal so the spaces left around removed brackets collapse;
    // StringUtils.replace makes one pass, so three spaces become two, not one.
    result = StringUtils.replace(result, "  ", " ");
    // Example trace: "onto Main St  () ." becomes "onto Main St  .", then "onto Main St .", then
    // "onto Main St.".
    result = StringUtils.replace(result, " .", ".");
    result = StringUtils.replace(result, " ,", ",");
    return result;
  }


  private String getArg0(Transition transition) {
    String result;
    // Only a move onto a ramp from a road type with exits gets an exit-side phrase; every other
    // case describes the turn onto the destination street.
    if (transition.getDescription() == Transition.TRANSITION_TYPE_STREET_TO_RAMP && DirectionsUtil.isRoadTypeWithExits(transition.getFromStreet().getLastSegment().getRoadType())) {
      double turnAngle = transition.getToStreet().getFirstSegment().getSegmentTurnAngle().getValue(AngularUnit.DEGREE);
      // Angles strictly beyond 5 degrees pick a side, positive meaning a left exit here; exactly 5
      // or -5 counts as straight.
      if (turnAngle > 5.0) {
        result = m_directionsResourceBundle.getString("LEFT_EXIT");
      }
      else if (turnAngle < -5.0) {
        result = m_directionsResourceBundle.getString("RIGHT_EXIT");
      }
      else {
        result = m_directionsResourceBundle.getString("STRAIGHT_EXIT");
      }
    }
    else {
      result = this.getTurnString(transition.getToStreet().getTurnAngle());
    }
    return result;
  }


  private String getArg1(RouteStreet street) {
    // primary name alone, or primary name + all of its alternates
    String result = m_prefs.getShowPrimaryNameOnly() ? street.getStreetName() : DirectionsUtil.getStreetNamePlusAlts(street);

    // handle NO-NAME strings
    if ("NO-NAME".equals(result)) {
      result = "";
    }

    // Covers both a null name and the NO-NAME marker cleared above.
    if (result == null || result.length() == 0) {
      // The first segment decides the placeholder, checked in order: a roundabout wins even if its
      // road type is also a ramp, then ramp, then ferry, then plain street.
      if (street.getFirstSegment().getIsRoundabout()) {
        result = m_directionsResourceBundle.getString("UNNAMED_ROUNDABOUT_NAME");
      }
      else if (DirectionsUtil.isRoadTypeRamp(street.getFirstSegment().getRoadType())) {
        result = m_directionsResourceBundle.getString("UNNAMED_RAMP_NAME");
      }
      else if (street.getFirstSegment().getRoadType().equals(RoadType.FERRY)) {
        result = m_directionsResourceBundle.getString("UNNAMED_FERRY_NAME");
      }
      else {
        result = m_directionsResourceBundle.getString("UNNAMED_STREET");
      }
    }
    return result;
  }


  private String getArg2(RouteStreet street) {
    // Empty when the street has no toll, leaving its slot blank in the pattern.
    return street.isTollRoad() ? m_directionsResourceBundle.getString("TOLL_ROAD") : "";
  }


  private String getArg3(RouteStreet street) {
    return getCompassString(street);
  }


  private String getArg4(RouteStreet street) {
    String result = "";
    if (m_prefs.getShowDistance()) {
      UnitFormat format = UnitFormat.getInstance(m_locale);
      // Only when the distance preference is on; otherwise {4} renders as nothing.
      result = format.format(street.getStreetDistance());
    }
    return result;
  }


  private String getArg5(RouteStreet street) {
    String result = "";
    if (m_prefs.getShowTime()) {
      UnitFormat format = UnitFormat.getInstance(m_locale);
      // Only when the time preference is on; otherwise {5} renders as nothing.
      result = format.format(street.getStreetTime());
    }
    return result;
  }


  private String getArg6(RouteStreet street) {
    // primary name alone, or primary name + all of its alternates
    return m_prefs.getShowPrimaryNameOnly() ? street.getStreetName() : DirectionsUtil.getStreetNamePlusAlts(street);
  }


  private String getArg7(Transition transition) {
    String result = "";
    // The count is given only when the street being left starts with a roundabout segment; a
    // transition without a from-street gets an empty string.
    if (transition.getFromStreet() != null && transition.getFromStreet().getFirstSegment().getIsRoundabout()) {
      result = String.valueOf(transition.getFromStreet().getRoundaboutExitCount());
    }
    return result;
  }


  private String getTurnString(Angle turnAngle) {
    // Buckets are 10 degrees wide with inclusive outer bounds: 10.0 gives ANGLE_0_TO_10, 10.5
    // gives ANGLE_11_TO_20, and -0.5 gives ANGLE_MINUS_0_TO_10, while exactly 0.0 falls in the
    // positive branch.
    double angle = turnAngle.getValue(AngularUnit.DEGREE);

    if (angle >= 0.0) {
      if (angle <= 10.0) {
        return m_directionsResourceBundle.getString("ANGLE_0_TO_10");
      }
      if (angle <= 20.0) {
        return m_directionsResourceBundle.getString("ANGLE_11_TO_20");
      }
      if (angle <= 30.0) {
        return m_directionsResourceBundle.getString("ANGLE_21_TO_30");
      }
      if (angle <= 40.0) {
        return m_directionsResourceBundle.getString("ANGLE_31_TO_40");
      }
      if (angle <= 50.0) {
        return m_directionsResourceBundle.getString("ANGLE_41_TO_50");
      }
      if (angle <= 60.0) {
        return m_directionsResourceBundle.getString("ANGLE_51_TO_60");
      }
      if (angle <= 70.0) {
        return m_directionsResourceBundle.getString("ANGLE_61_TO_70");
      }
      if (angle <= 80.0) {
        return m_directionsResourceBundle.getString("ANGLE_71_TO_80");
      }
      if (angle <= 90.0) {
        return m_directionsResourceBundle.getString("ANGLE_81_TO_90");
      }
      if (angle <= 100.0) {
        return m_directionsResourceBundle.getString("ANGLE_91_TO_100");
      }
      if (angle <= 110.0) {
        return m_directionsResourceBundle.getString("ANGLE_101_TO_110");
      }
      if (angle <= 120.0) {
        return m_directionsResourceBundle.getString("ANGLE_111_TO_120");
      }
      if (angle <= 130.0) {
        return m_directionsResourceBundle.getString("ANGLE_121_TO_130");
      }
      if (angle <= 140.0) {
        return m_directionsResourceBundle.getString("ANGLE_131_TO_140");
      }
      if (angle <= 150.0) {
        return m_directionsResourceBundle.getString("ANGLE_141_TO_150");
      }
      if (angle <= 160.0) {
        return m_directionsResourceBundle.getString("ANGLE_151_TO_160");
      }
      if (angle <= 170.0) {
        return m_directionsResourceBundle.getString("ANGLE_161_TO_170");
      }
      if (angle <= 180.0) {
        return m_directionsResourceBundle.getString("ANGLE_171_TO_180");
      }
    }
    else {
      if (angle >= -10.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_0_TO_10");
      }
      if (angle >= -20.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_11_TO_20");
      }
      if (angle >= -30.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_21_TO_30");
      }
      if (angle >= -40.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_31_TO_40");
      }
      if (angle >= -50.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_41_TO_50");
      }
      if (angle >= -60.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_51_TO_60");
      }
      if (angle >= -70.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_61_TO_70");
      }
      if (angle >= -80.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_71_TO_80");
      }
      if (angle >= -90.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_81_TO_90");
      }
      if (angle >= -100.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_91_TO_100");
      }
      if (angle >= -110.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_101_TO_110");
      }
      if (angle >= -120.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_111_TO_120");
      }
      if (angle >= -130.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_121_TO_130");
      }
      if (angle >= -140.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_131_TO_140");
      }
      if (angle >= -150.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_141_TO_150");
      }
      if (angle >= -160.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_151_TO_160");
      }
      if (angle >= -170.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_161_TO_170");
      }
      if (angle >= -180.0) {
        return m_directionsResourceBundle.getString("ANGLE_MINUS_171_TO_180");
      }
    }
    // Reached only for angles beyond plus or minus 180 or NaN; the number is always English with
    // two decimals, so 190 prints as "190.00" after the ANGLE_DEGREES text.
    NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
    numberFormat.setMinimumFractionDigits(2);
    numberFormat.setMaximumFractionDigits(2);
    return m_directionsResourceBundle.getString("ANGLE_DEGREES") + " " + numberFormat.format(angle);
  }


  private String getCompassString(RouteStreet street) {
    // Values 1 to 8 map clockwise from north through the eight compass points; any other value
    // yields an empty string for argument 3.
    int direction = DirectionsUtil.getCompassDirection(street);
    switch (direction) {
      case 1:
        return m_directionsResourceBundle.getString("NORTH");
      case 2:
        return m_directionsResourceBundle.getString("NORTHEAST");
      case 3:
        return m_directionsResourceBundle.getString("EAST");
      case 4:
        return m_directionsResourceBundle.getString("SOUTHEAST");
      case 5:
        return m_directionsResourceBundle.getString("SOUTH");
      case 6:
        return m_directionsResourceBundle.getString("SOUTHWEST");
      case 7:
        return m_directionsResourceBundle.getString("WEST");
      case 8:
        return m_directionsResourceBundle.getString("NORTHWEST");
      default:
        return "";
    }
  }
}
