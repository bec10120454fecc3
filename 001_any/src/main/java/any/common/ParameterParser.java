/*
 * Turns an array of collector parameters into a Hashtable that maps each parameter name to a
 * Vector of typed values, checking the values along the way. parseParameters first checks each
 * parameter for a missing required value or for extra values on a single-valued parameter. It then
 * dispatches on the numeric type code to a converter for integers, longs, doubles, booleans or
 * dates, or stores strings as given. The converters and parseParameters share the exceptionTable
 * field, and any error that must stop the run is appended to it. Once every parameter has been
 * visited, one CollectorException carrying the whole list is thrown. setTimestampFormat has to be
 * called before parseParameters for a non-default date pattern to take effect.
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
    private CollectorV2 collector = null;
    private String dateFormat = null;
    private Logger log = null;
    /**
     * Catalog name passed with every logged message and exception, derived in the constructor from
     * the collector's runtime class.
     */
    private String COLLECTOR_MESSAGE_CATALOG = null;
    /**
     * Reset at the start of each parseParameters call and filled by both parseParameters and the
     * converter methods; its contents decide whether parseParameters throws.
     */
    private ArrayList exceptionTable = new ArrayList();

    /**
     * The collector must be non-null because its class is read here; for a collector class a.b.C
     * the catalog becomes "a.b.CMessages".
     */
    public ParameterParser(CollectorV2 collector) {
        this.collector = collector;
        log = Logger.getInstance();
        COLLECTOR_MESSAGE_CATALOG = collector.getClass().getName() + "Messages";
        dateFormat = "yyyy-MM-dd HH:mm:ss";
    }

    /**
     * Parameters that fail the required or single-value check get no entry in the returned table.
     * Every parameter is still visited, so all problems end up in one exception.
     */
    public Hashtable parseParameters(CollectorParameter[] parameters)
        throws CollectorException {
        Hashtable parameterData = new Hashtable();
        CollectorParameter parameter;
        // A fresh list keeps errors from an earlier call from being thrown again.
        exceptionTable = new ArrayList();
        for (int i = 0; i < parameters.length; i++) {
            parameter = parameters[i];
            // Because this check runs before conversion, a required parameter with no values never
            // reaches the converters' default-value branch; only optional parameters get their
            // default.
            if (parameter.isRequired() && parameter.getValues().size() == 0) { // the
                // required
                // parameter is
                // not
                // specified
                collector.logMessage("HCVHC0008E",
                    COLLECTOR_MESSAGE_CATALOG,
                    "Required parameter {0} is missing.", new Object[] {parameter.getParameterName()});
                exceptionTable.add(new CollectorException("HCVHC0008E",
                    COLLECTOR_MESSAGE_CATALOG,
                    "Required parameter {0} is missing.", new Object[] {parameter.getParameterName()}));
                log.error("Required parameter " + parameter.getParameterName()+ " is missing.");
            } else if (parameter.singleValue()
                       && parameter.getValues().size() > 1) { // too many
                // parameters
                // specified (should be one)
                collector.logMessage("HCVHC0010E",
                        COLLECTOR_MESSAGE_CATALOG,
                        "Parameter {0} cannot have more than one value.", new Object[] {parameter.getParameterName()});
                log.error("Parameter " + parameter.getParameterName()+ " cannot have more than one value.");
                exceptionTable.add(new CollectorException("HCVHC0010E",
                        COLLECTOR_MESSAGE_CATALOG,
                        "Parameter {0} cannot have more than one value.", new Object[] {parameter.getParameterName()}));
            } else {
                // Type codes come in groups of three: 1-3 int, 4-6 long, 7-9 double. Within each
                // group the second code keeps only values >= 0 and the third only values < 0. Code
                // 10 is plain strings, 11 boolean and 12 date. Any other code leaves the parameter
                // out of the result without an error.
                switch (parameter.getType()) {
                case 1:
                case 2:
                case 3:
                    parameterData.put(parameter.getParameterName(),
                        parameterToInteger(parameter));
                    break;
                case 4:
                case 5:
                case 6:
                    parameterData.put(parameter.getParameterName(),
                        parameterToLong(parameter));
                    break;
                case 7:
                case 8:
                case 9:
                    parameterData.put(parameter.getParameterName(),
                        parameterToDouble(parameter));
                    break;
                case 10:
                    // With no values, the default value (if any) is wrapped in a one-element
                    // vector; otherwise the parameter's own value list is stored.
                    if (parameter.getValues().size() == 0) {
                        Vector v = new Vector();
                        if (parameter.getDefaultValue() != null)
                            v.add(parameter.getDefaultValue());
                        parameterData.put(parameter.getParameterName(), v);
                    } else
                        parameterData.put(parameter.getParameterName(),
                                parameter.getValues());
                    break;
                case 11:
                    parameterData.put(parameter.getParameterName(),
                        parameterToBoolean(parameter));

                    break;
                case 12:
                    parameterData.put(parameter.getParameterName(),
                        parameterToDate(parameter));
                    break;
                }
            }
        }
        // Thrown only after the loop, so a caller sees every failing parameter at once instead of
        // just the first.
        if (exceptionTable.size() != 0)
            throw new CollectorException(exceptionTable);
        return parameterData;
    }

    /**
     * sets a format of timestamp parameter
     * @param dateFormat see java.text.SimpleDateFormat
     */
    public void setTimestampFormat(String dateFormat) {
        // Read by parameterToDate each time it builds its formatter, so the change affects only
        // later parsing.
        this.dateFormat = dateFormat;
    }

    /**
     * With no values, the default value is returned as is, without conversion or range check.
     * Otherwise each string is decoded, and bad or out-of-range entries are logged and skipped
     * rather than failing the whole parameter.
     */
    private Vector parameterToInteger(CollectorParameter parameter) {
        Vector v = new Vector();
        if (parameter.getValues().size() == 0) {
            if (parameter.getDefaultValue() != null)
                v.add(parameter.getDefaultValue());
            return v;
        }
        Iterator it = parameter.getValues().iterator();
        Integer value;
        String rawValue;
        while (it.hasNext()) {
            rawValue = (String) it.next();
            value = null;
            try {
                // Integer.decode accepts decimal, hex ("0x1F" or "#1F" gives 31) and octal with a
                // leading zero ("010" gives 8). It rejects surrounding spaces and values beyond
                // int range such as "2147483648".
                value = Integer.decode(rawValue);
            } catch (NumberFormatException e) {
                collector.logMessage("HCVHC0030E",
                    COLLECTOR_MESSAGE_CATALOG,
                    "An incorrect value {0} for parameter {1} was specified.",
                    new Object[] {rawValue,
                    parameter.getParameterName()});
                continue;
            }
            // Code 2 drops negatives and code 3 drops zero and positives. For code 3, "-5" is kept
            // and "0" is rejected.
            switch (parameter.getType()) {
            case 2:
                if (value.intValue() < 0) { // negative value
                    collector.logMessage("HCVHC0030E",
                            COLLECTOR_MESSAGE_CATALOG,
                            "An incorrect value {0} for parameter {1} was specified.",
                            new Object[] {rawValue,
                            parameter.getParameterName()});
                    continue;
                }
                break;
            case 3:
                if (value.intValue() >= 0) { // non-negative value
                    collector.logMessage("HCVHC0030E",
                        COLLECTOR_MESSAGE_CATALOG,
                        "An incorrect value {0} for parameter {1} was specified.",
                        new Object[] {rawValue,
                        parameter.getParameterName()});
                    continue;
                }
                break;
            }
            v.add(value);
        }
        // An error is recorded only when nothing survived for a required parameter. For a required
        // code-2 parameter, ["-1","x"] leaves v empty and records HCVHC0009E, while ["-1","4"]
        // keeps 4 with no error.
        if (v.size() == 0 && parameter.isRequired()) {
            exceptionTable.add(new CollectorException("HCVHC0009E",
                    COLLECTOR_MESSAGE_CATALOG,
                    "Incorrect values for parameter {0} were specified.", new Object[] {parameter.getParameterName()}));
        }

        return v;
    }

    /**
     * Same flow as parameterToInteger, using Long.decode and the codes 5 (>= 0) and 6 (< 0), so
     * values beyond int range such as "3000000000" are accepted.
     */
    private Vector parameterToLong(CollectorParameter parameter) {
        Vector v = new Vector();
        if (parameter.getValues().size() == 0) {
            if (parameter.getDefaultValue() != null)
                v.add(parameter.getDefaultValue());
            return v;
        }
        Iterator it = parameter.getValues().iterator();
        Long value;
        String rawValue;
        while (it.hasNext()) {
            rawValue = (String) it.next();
            value = null;
            try {
                value = Long.decode(rawValue);
            } catch (NumberFormatException e) {
                collector.logMessage("HCVHC0030E",
                    COLLECTOR_MESSAGE_CATALOG,
                    "An incorrect value {0} for parameter {1} was specified.",
                    new Object[] {rawValue,
                    parameter.getParameterName()});
                continue;
            }
            switch (parameter.getType()) {
            case 5:
                if (value.longValue() < 0) { // negative value
                    collector.logMessage("HCVHC0030E",
                            COLLECTOR_MESSAGE_CATALOG,
                            "An incorrect value {0} for parameter {1} was specified.",
                            new Object[] {rawValue,
                            parameter.getParameterName()});
                    continue;
                }
                break;
            case 6:
                if (value.longValue() >= 0) { // non-negative value
                    collector.logMessage("HCVHC0030E",
                            COLLECTOR_MESSAGE_CATALOG,
                            "An incorrect value {0} for parameter {1} was specified.",
                            new Object[] {rawValue,
                            parameter.getParameterName()});
                    continue;
                }
                break;
            }
            v.add(value);
        }
        if (v.size() == 0 && parameter.isRequired()) {
            exceptionTable.add(new CollectorException("HCVHC0009E",
                    COLLECTOR_MESSAGE_CATALOG,
                    "Incorrect values for parameter {0} were specified.", new Object[] {parameter.getParameterName()}));
        }
        return v;
    }

    /**
     * Same flow as parameterToInteger, using Double.valueOf, which trims whitespace and accepts
     * forms such as "1.5e2" (150.0); codes 8 and 9 apply the >= 0 and < 0 filters.
     */
    private Vector parameterToDouble(CollectorParameter parameter) {
        Vector v = new Vector();
        if (parameter.getValues().size() == 0) {
            if (parameter.getDefaultValue() != null)
                v.add(parameter.getDefaultValue());
            return v;
        }
        Iterator it = parameter.getValues().iterator();
        Double value;
        String rawValue;

        while (it.hasNext()) {
            rawValue = (String) it.next();
            value = null;
            try {
                value = Double.valueOf(rawValue);
            } catch (NumberFormatException e) {
                collector.logMessage("HCVHC0030E",
                    COLLECTOR_MESSAGE_CATALOG,
                    "An incorrect value {0} for parameter {1} was specified.",
                    new Object[] {rawValue,
                    parameter.getParameterName()});
                continue;
            }
            switch (parameter.getType()) {
            case 8:
                if (value.doubleValue() < 0) { // negative value
                    collector.logMessage("HCVHC0030E",
                            COLLECTOR_MESSAGE_CATALOG,
                            "An incorrect value {0} for parameter {1} was specified.",
                            new Object[] {rawValue,
                            parameter.getParameterName()});
                    continue;
                }
                break;
            case 9:
                // -0.0 satisfies >= 0, so code 9 rejects "-0.0" as well as zero.
                if (value.doubleValue() >= 0) { // non-negative value
                    collector.logMessage("HCVHC0030E",
                            COLLECTOR_MESSAGE_CATALOG,
                            "An incorrect value {0} for parameter {1} was specified.",
                            new Object[] {rawValue,
                            parameter.getParameterName()});
                    continue;
                }
                break;
            }
            v.add(value);
        }
        if (v.size() == 0 && parameter.isRequired()) {
            exceptionTable.add(new CollectorException("HCVHC0009E",
                    COLLECTOR_MESSAGE_CATALOG,
                    "Incorrect values for parameter {0} were specified.", new Object[] {parameter.getParameterName()}));
        }
        return v;
    }

    /**
     * Only the first value is read; any further values are ignored here. Unlike the numeric
     * converters, an unrecognised value records an error whether or not the parameter is required.
     */
    private Vector parameterToBoolean(CollectorParameter parameter) {
        Vector v = new Vector();
        if (parameter.getValues().size() == 0) {
            if (parameter.getDefaultValue() != null)
                v.add(parameter.getDefaultValue());
            return v;
        }
        String rawValue = (String) parameter.getValues().get(0);

        Boolean value = null;
        // Matching is case-insensitive after trimming, so " TRUE " gives true and "0" gives false.
        if (rawValue.toLowerCase().trim().equals("yes")
            || rawValue.toLowerCase().trim().equals("1")
            || rawValue.toLowerCase().trim().equals("true")
            || rawValue.toLowerCase().trim().equals("tak"))
            value = new Boolean(true);
        else if (rawValue.toLowerCase().trim().equals("no")
                 || rawValue.toLowerCase().trim().equals("0")
                 || rawValue.toLowerCase().trim().equals("false")
                 || rawValue.toLowerCase().trim().equals("nie"))
            value = new Boolean(false);
        else {
            collector.logMessage("HCVHC0030E",
                COLLECTOR_MESSAGE_CATALOG,
                "An incorrect value {0} for parameter {1} was specified.",
                new Object[] {parameter.getValues().get(0),
                parameter.getParameterName()});
            exceptionTable.add(new CollectorException("HCVHC0030E",
                COLLECTOR_MESSAGE_CATALOG,
                "An incorrect value {0} for parameter {1} was specified.",
                new Object[] {parameter.getValues().get(0),
                parameter.getParameterName()}));
        }
        // On an unrecognised value the vector holds null, but the error already recorded makes
        // parseParameters throw.
        v.add(value);

        return v;
    }

    /**
     * Only the first value is parsed. SimpleDateFormat is lenient by default, so out-of-range
     * fields roll over (month 13 moves into the next year), and text after a matching prefix is
     * ignored.
     */
    private Vector parameterToDate(CollectorParameter parameter) {
        Vector v = new Vector();
        if (parameter.getValues().size() == 0) { // there is no such
                                                 // parameter
            if (parameter.getDefaultValue() != null)
                v.add(parameter.getDefaultValue());
            return v;
        }
        String rawValue = (String) parameter.getValues().get(0);
        Date value = null;
        // A new formatter on each call means no SimpleDateFormat instance, which is not
        // thread-safe, is shared between calls.
        DateFormat formatter = new SimpleDateFormat(dateFormat);
        try {
            value = formatter.parse(rawValue);
        } catch (java.text.ParseException pe) {
            collector.logMessage("HCVHC0030E",
                COLLECTOR_MESSAGE_CATALOG,
                "An incorrect value {0} for parameter {1} was specified.",
                new Object[] {parameter.getValues().get(0),
                parameter.getParameterName()});
            exceptionTable.add(new CollectorException("HCVHC0030E",
                COLLECTOR_MESSAGE_CATALOG,
                "An incorrect value {0} for parameter {1} was specified.",
                new Object[] {parameter.getValues().get(0),
                parameter.getParameterName()}));
        }
        // After a parse failure this adds null alongside the recorded error, which makes
        // parseParameters throw.
        v.add(value);
        return v;

    }
}
