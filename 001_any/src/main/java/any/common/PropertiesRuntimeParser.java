package any.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Class implements a standard output parser interface using a node structure.
 * Format of standard output is like:
 * <p/>
 * [NodeName1]
 * <p/>
 * PropName_1=Value_1
 * <p/>
 * PropName_2=Value_2
 * <p/>
 * ....
 * <p/>
 * PropName_N=Value_N
 * <p/>
 * [NodeName2]
 * <p/>
 * ...
 * <p/>
 * ...
 * <p/>
 * [NodeNameM]
 * <p/>
 * ...
 * <p/>
 * ...
 */

public class PropertiesRuntimeParser extends AbstractRuntimeParser {

    protected ArrayList nodes = new ArrayList();

    protected static String COMMENT_STR = "#";

    protected static String ASSOC_STR = "=";

    protected Logger log = null;

    /**
     * @param rt
     *            runtime object of script command type as provided by
     *            ScriptRuntime constructor
     */
    public PropertiesRuntimeParser(ScriptRuntime rt) {
        super(rt);
        log = Logger.getInstance();
    }

    /**
     * Gets a list of Node objects build on the basis of processed standard
     * output.
     * 
     * @return list of parsed nodes
     */
    public ArrayList getNodes() {
        return nodes;
    }

    /**
     * Gets a list of node objects with a specific name. If more than single
     * node with the same name was parsed the list may contain more than one
     * node.
     * 
     * @param name
     *            node name
     * @return list of node objects with the specific name.
     */
    public ArrayList getNodesWithName(String name) {
        ArrayList list = new ArrayList();
        Iterator it = nodes.iterator();
        Node n = null;
        while (it.hasNext()) {
            n = (Node) it.next();
            if (n.name.equals(name))
                list.add(n);
        }
        return list;
    }

    /*
     * Method consumes a node (it adds container structure to all other nodes in
     * a context of nodes processed ealier. It maintains two subsystems: nodes
     * - - stores lists of nodes that have been already parsed - store of lastly
     * parsed node of given name (overwrites older in case of nodes with the
     * same name)
     * 
     */
    protected void addNode(Hashtable nodeTmpStore, Node n) {
        Node existingNode = null;
        Iterator it = nodeTmpStore.keySet().iterator();
        String keyNode;
        while (it.hasNext()) {
            keyNode = (String) it.next();
            existingNode = (Node) nodeTmpStore.get(keyNode);
            if (!existingNode.name.equals(n.name))
                n.lastNodeContext.put(existingNode.name, existingNode);

        }
        nodes.add(n);
        nodeTmpStore.put(n.getName(), n);

    }

    protected void parseStdOut(InternalBufferedReader br) throws IOException,
            ParseException {

        String line;
        Node n = null;
        String key;
        String value;
        Hashtable nodeTmpStore = new Hashtable();
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.length() > 0) {
                if (line.startsWith("[") && line.indexOf("]") > -1) {
                    if (n != null) {
                        addNode(nodeTmpStore, n);
                        n = null;
                    }
                    String name = line.substring(1, line.indexOf("]")).trim();
                    n = new Node(name);
                    log.debug("Parsing node " + name);
                } else if (line.indexOf(ASSOC_STR) > 0 && n != null && !line.startsWith(COMMENT_STR)) {
                    key = getKey(line, ASSOC_STR);
                    value = getValue(line, ASSOC_STR);
                    n.addProperty(key, value);
                } else if (line.startsWith(COMMENT_STR)) {
                    continue;
                } else if (line.length() == 0) {
                    continue;
                } else
                    throw new ParseException(br.getLineNumber(), line);

            }
        }
        if (n != null) {
            addNode(nodeTmpStore, n);
            n = null;
        }

        log.debug("A " + br.getLineNumber()
                + " lines have been read from standard output stream");
    }

    /**
     * Stores node properties.
     */
    public class Node {
        private String name = "";

        private Hashtable props = new Hashtable();

        private Hashtable lastNodeContext = new Hashtable();

        public Node(String name) {
            this.name = name;
        }

        /**
         * Gets a name of node
         * 
         * @return name of node
         */
        public String getName() {
            return name;
        }

        /**
         * Gets a context in the moment of adding given node by name (one must
         * remember that even the nodes of the same name may differ - e.g. the
         * same parent x two different children).
         * 
         * @param name
         *            node name
         * @return snapshot of the lastly parsed node of given name from the
         *         position of given node.
         */
        public Node getLastNodeContext(String name) {
            return (Node) lastNodeContext.get(name);
        }

        /**
         * Adds a single property
         * 
         * @param name
         *            property name
         * @param value
         *            property value
         */
        public void addProperty(String name, String value) {
            if (value == null)
                props.put(name, "");
            else
                props.put(name, value);
        }

        /**
         * Gets value of string property
         * 
         * @param name
         *            property name
         * @return property value or null if property does not exist
         */
        public String getProperty(String name) {
            Object value = props.get(name);
            if (value != null)
                return value.toString();
            return null;
        }

        /**
         * Gets integer flag property. Method returns null if property does not
         * exist or is not integer; otherwise 0 for zero and 1 for any other
         * value.
         * 
         * @param name
         *            property name
         * @return property value
         */
        public Integer getIntegerFlagProperty(String name) {
            Integer prop = getIntegerProperty(name);
            if (prop == null)
                return null;
            if (prop.intValue() == 0)
                return new Integer(0);
            return new Integer(1);
        }

        /**
         * Gets value of integer property.
         * 
         * @param name
         *            property name
         * @return property value or null if property does not exist or its not
         *         integer
         */
        public Integer getIntegerProperty(String name) {
            String prop = getProperty(name);
            if (prop == null)
                return null;
            Integer i = null;
            try {
                i = new Integer(prop);
            } catch (NumberFormatException nfe) {
            }
            return i;
        }

        /**
         * Gets value of long property.
         * 
         * @param name
         *            property name
         * @return property value or null if property does not exist or its not
         *         long
         */
        public Long getLongProperty(String name) {
            String prop = getProperty(name);
            if (prop == null)
                return null;
            Long l = null;
            try {
                l = new Long(prop);
            } catch (NumberFormatException nfe) {
            }
            return l;
        }

        /**
         * Gets names of properties existing in the node.
         * 
         * @return set of node properties
         */
        public Set getProperties() {
            return props.keySet();
        }
    }

}
