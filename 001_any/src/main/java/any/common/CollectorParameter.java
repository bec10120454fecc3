package any.common;

import com.ibm.jac.CollectorV2;

import java.util.Vector;

/**
 * A parameter of a collector as ParameterParser checks it: its name, whether it
 * is required and single valued, its type and its default value. Its values are
 * the ones the host set for the collector.
 */
public class CollectorParameter {

    private String parameterName = null;

    private CollectorV2 collector = null;

    private boolean required = false;

    private boolean singleValue = false;

    private int type = 0;

    private Object defaultValue = null;

    /**
     * @param name
     *            parameter name
     * @param collector
     *            collector the parameter belongs to
     * @param required
     *            1 if the parameter is required, 0 otherwise
     * @param singleValue
     *            1 if the parameter takes one value at most, 0 otherwise
     * @param type
     *            the type of the values (see ParameterParser)
     * @param defaultValue
     *            the value used when none is set
     */
    public CollectorParameter(String name, CollectorV2 collector, int required,
            int singleValue, int type, Object defaultValue) {
        this.parameterName = name;
        this.collector = collector;
        this.required = required != 0;
        this.singleValue = singleValue != 0;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getParameterName() {
        return parameterName;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean singleValue() {
        return singleValue;
    }

    public int getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /**
     * @return the values the host set for this parameter
     */
    public Vector getValues() {
        return collector.getParameterValues(parameterName);
    }
}
