/*
 * Checks a collector's declared parameters and converts their string values into a Hashtable keyed
 * by parameter name, where each entry is a Vector of converted values. parseParameters walks the
 * parameter array, applies the required and single-value rules, then dispatches on the numeric
 * type code to a private converter. Converters report rejected values through the collector's
 * logMessage and append CollectorException entries to the shared exceptionTable for failures that
 * must stop the run. parseParameters resets that list on entry and throws one combined exception
 * at the end, so all problems are reported together. Date parameters use the pattern from
 * setTimestampFormat, which must be set before parseParameters to take effect.
 */
package any.common;

import com.ibm.jac.CollectorV2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ParameterParser {

  /**
   * Receives every logMessage call and supplies the class name used to build the message catalog
   * name.
   */
  private CollectorV2 collector = null;
  /**
   * dateFormat is used for converting String to DATE object.
   * Default specifier is <b>yyyy-MM-dd HH:mm:ss</b>.
   * This can be changed by {@link any.common.ParameterParser#setTimestampFormat(String)}.
   */
  private String dateFormat = null;
  private Logger log = null;
  /**
   * Set in the constructor from the collector's runtime class name plus "Messages"; for example, a
   * collector class a.b.Foo gives "a.b.FooMessages".
   */
  private String COLLECTOR_MESSAGE_CATALOG = null;
  /**
   * Replaced at the start of each parseParameters call, so errors from an earlier call never carry
   * over into the next one.
   */
  private ArrayList exceptionTable = new ArrayList();

  public ParameterParser(CollectorV2 collector) {
    this.collector = collector;
    log = Logger.getInstance();
    COLLECTOR_MESSAGE_CATALOG = this.collector.getClass().getName() + "Messages";
    dateFormat = "yyyy-MM-dd HH:mm:ss";
  }

  /**
   * Parameters that fail the required or single-value checks get no entry in the result. Type
   * codes outside 1 to 12 match no case and are also left out without any error.
   */
  public Hashtable parseParameters(CollectorParameter[] params) throws CollectorException {
    Hashtable result = new Hashtable();
    exceptionTable = new ArrayList();

    for (int i = 0; i < params.length; i++) {
      CollectorParameter cp = params[i];
      // A parameter that is not required and has no values falls through to its converter, which
      // supplies the default value.
      if (cp.isRequired() && cp.getValues().size() == 0) {
        // A required parameter is missing.
        collector.logMessage("HCVHC0008E", COLLECTOR_MESSAGE_CATALOG, "Required parameter {0} is missing.", new Object[] { cp.getParameterName() });
        exceptionTable.add(new CollectorException("HCVHC0008E", COLLECTOR_MESSAGE_CATALOG, "Required parameter {0} is missing.", new Object[] { cp.getParameterName() }));
        // log message
        log.error("Required parameter " + cp.getParameterName() + " is missing.");
      } else {
        // The whole parameter is rejected and none of its values is converted; for example, two
        // values for a single-value parameter produce HCVHC0010E.
        if (cp.singleValue() && cp.getValues().size() > 1) {
          // More than 1 value was specified.
          collector.logMessage("HCVHC0010E", COLLECTOR_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[] { cp.getParameterName() });
          // log message
          log.error("Parameter " + cp.getParameterName() + " cannot have more than one value.");
          exceptionTable.add(new CollectorException("HCVHC0010E", COLLECTOR_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value.", new Object[] { cp.getParameterName() }));
        } else {
          switch (cp.getType()) {
            // integer, positive integer, negative integer
            case 1:
            case 2:
            case 3:
              result.put(cp.getParameterName(), parameterToInteger(cp));
              break;
            // long, positive long, negative long
            case 4:
            case 5:
            case 6:
              result.put(cp.getParameterName(), parameterToLong(cp));
              break;
            // double, positive double, negative double
            case 7:
            case 8:
            case 9:
              result.put(cp.getParameterName(), parameterToDouble(cp));
              break;
            // string
            case 10:
              // With no values, the caller still gets a Vector: it holds the default when there is
              // one and is empty otherwise. Supplied values are stored as the parameter's own
              // Vector, with no further checks.
              if (cp.getValues().size() == 0) {
                Vector vector = new Vector();
                if (cp.getDefaultValue() != null) {
                  vector.add(cp.getDefaultValue());
                }
                result.put(cp.getParameterName(), vector);
              } else {
                result.put(cp.getParameterName(),cp.getValues());
              }
              break;
            // boolean
            case 11:
              result.put(cp.getParameterName(),parameterToBoolean(cp));
              break;
            // date
            case 12:
              result.put(cp.getParameterName(),parameterToDate(cp));
              break;
          }
        }
      }
    }
    
    // The partly built result is discarded, so callers get either every parameter converted or the
    // exception.
    if (exceptionTable.size() != 0) {
      throw new CollectorException(exceptionTable);
    }

    return result;
  }

  /**
   * If you use DATE type parameter, its String value is parsed
   * with the <b>dateFormat</b> specified by this method.
   * @param dF dateFormat
   */
  public void setTimestampFormat(String dF) {
    // Only stored here; the pattern is read when a date parameter is parsed, so a bad pattern only
    // shows up at that point.
    dateFormat = dF;
  }

  /**
   * The long and double converters use the same shape: default or empty Vector when there are no
   * values, per-value parse with sign check, and an error only if a required parameter ends up
   * with nothing valid.
   */
  private Vector parameterToInteger(CollectorParameter cp) {
    Vector result = new Vector();
    if (cp.getValues().size() == 0) {
      // The default is added unconverted, as returned by getDefaultValue.
      if (cp.getDefaultValue() != null) {
        result.add(cp.getDefaultValue());
      }
      return result;
    }
    Vector values = cp.getValues();
    for (Iterator it = values.iterator(); it.hasNext();) {
      String value = (String) it.next();
      Integer i = null;
      try {
        // decode accepts sign and radix prefixes: "0x1F" gives 31 and "010" is read as octal,
        // giving 8.
        i = Integer.decode(value);
      } catch (NumberFormatException e) {
        collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { value, cp.getParameterName()});
        // A bad value is logged and skipped instead of failing the parameter; the rest of its
        // values are still converted.
        continue;
      }
      switch (cp.getType()) {
        // positive integer
        case 2 :
          // Zero counts as positive here: "0" is kept and "-5" is rejected.
          if (i.intValue() < 0) {
            collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { value, cp.getParameterName() });
            continue;
          }
          break;
        // negative integer
        case 3 :
          // Zero is rejected for the negative type, so only values of -1 and below pass.
          if (i.intValue() >= 0) {
            collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { value, cp.getParameterName() });
            continue;
          }
          break;
      }
      result.add(i);
    }
    // For example, a required positive integer given only "abc" and "-1" ends empty and gets
    // HCVHC0009E. If it is not required, it is quietly mapped to an empty Vector.
    if (result.size() == 0) {
      if (cp.isRequired()) {
        exceptionTable.add(new CollectorException("HCVHC0009E", COLLECTOR_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified.", new Object[] { cp.getParameterName() }));
      }
    }

    return result;
  }

  private Vector parameterToLong(CollectorParameter cp) {
    Vector result = new Vector();

    if (cp.getValues().size() == 0) {
      if (cp.getDefaultValue() != null) {
        result.add(cp.getDefaultValue());
      }
      return result;
    }
    Vector values = cp.getValues();
    for (Iterator it = values.iterator(); it.hasNext();) {
      String value = (String) it.next();
      Long l = null;
      try {
        // Same prefix rules as Integer.decode, but within the long range.
        l = Long.decode(value);
      } catch (NumberFormatException e) {
        collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { value, cp.getParameterName() });
        continue;
      }
      switch (cp.getType()) {
        // positive long
        case 5:
          if (l.longValue() < 0) {
            collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { value, cp.getParameterName() });
            continue;
          }
          break;
        // negative long
        case 6 :
          if (l.longValue() >= 0) {
            collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { value, cp.getParameterName() });
            continue;
          }
          break;
      }

      result.add(l);
    }
    if (result.size() == 0) {
      if (cp.isRequired()) {
        exceptionTable.add(new CollectorException("HCVHC0009E", COLLECTOR_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified.", new Object[] { cp.getParameterName() }));
      }
    }

    return result;
  }

  private Vector parameterToDouble(CollectorParameter cp) {
    Vector result = new Vector();

    if (cp.getValues().size() == 0) {
      if (cp.getDefaultValue() != null) {
        result.add(cp.getDefaultValue());
      }
      return result;
    }
    Vector values = cp.getValues();
    for (Iterator it = values.iterator(); it.hasNext();) {
      String value = (String) it.next();
      Double d = null;
      try {
        // Accepts decimal and exponent forms such as "1e3"; unlike decode, a leading zero has no
        // octal meaning, so "010" gives 10.0.
        d = Double.valueOf(value);
      } catch (NumberFormatException e) {
        collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { value, cp.getParameterName() });
        continue;
      }
      switch (cp.getType()) {
        // positive double
        case 8:
          // -0.0 compares equal to 0, so "-0.0" passes this check.
          if (d.doubleValue() < 0) {
            collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { value, cp.getParameterName() });
            continue;
          }
          break;
        // negative double
        case 9:
          // By the same comparison, "-0.0" is rejected as a negative double.
          if (d.doubleValue() >= 0) {
            collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { value, cp.getParameterName() });
            continue;
          }
          break;
      }
      result.add(d);
    }
    if (result.size() == 0) {
      if (cp.isRequired()) {
        exceptionTable.add(new CollectorException("HCVHC0009E", COLLECTOR_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified.", new Object[] { cp.getParameterName() }));
      }
    }

    return result;
  }

  private Vector parameterToBoolean(CollectorParameter cp) {
    Vector result = new Vector();

    if (cp.getValues().size() == 0) {
      if (cp.getDefaultValue() != null) {
        result.add(cp.getDefaultValue());
      }
      return result;
    }
    // Only the first value is read; for a parameter not marked single-value, any further values
    // are ignored.
    String value = (String) cp.getValues().get(0);
    Boolean b = null;
    // Matching ignores case and surrounding spaces, so " TRUE " gives true and "No" gives false.
    if (value.toLowerCase().trim().equals("yes") 
      || value.toLowerCase().trim().equals("1") 
      || value.toLowerCase().trim().equals("true")) {
      b = new Boolean(true);
    } else if (value.toLowerCase().trim().equals("no") 
      || value.toLowerCase().trim().equals("0") 
      || value.toLowerCase().trim().equals("false")) {
      b = new Boolean(false);
    } else {
      collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { cp.getValues().get(0), cp.getParameterName() });
      // The recorded exception makes parseParameters throw, so the Vector built below never
      // reaches a caller in this case.
      exceptionTable.add(new CollectorException("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { cp.getValues().get(0), cp.getParameterName() }));
    }
    result.add(b);

    return result;
  }

  private Vector parameterToDate(CollectorParameter cp) {
    Vector result = new Vector();

    if (cp.getValues().size() == 0) {
      if (cp.getDefaultValue() != null) {
        result.add(cp.getDefaultValue());
      }
      return result;
    }
    String value = (String) cp.getValues().get(0);
    Date d = null;
    // A new formatter is built on each call from the current pattern, which by default is
    // "yyyy-MM-dd HH:mm:ss".
    DateFormat df = new SimpleDateFormat(dateFormat);
    try {
      // DateFormat.parse reads from the start of the text, and the formatter is lenient by
      // default, so out-of-range fields roll over rather than fail.
      d = df.parse(value);
    } catch (java.text.ParseException pe) {
      collector.logMessage("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { cp.getValues().get(0), cp.getParameterName() });
      // As with booleans, this entry makes parseParameters throw, so the date result is dropped.
      exceptionTable.add(new CollectorException("HCVHC0030E", COLLECTOR_MESSAGE_CATALOG, "An incorrect value {0} for parameter {1} was specified.", new Object[] { cp.getValues().get(0), cp.getParameterName() }));      
    }
    result.add(d);

    return result;
  }
}
