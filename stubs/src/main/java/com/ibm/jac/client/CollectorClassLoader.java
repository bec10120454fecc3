/*
 * Stand-in for the collector framework's CollectorClassLoader: loads a collector from the
 * collector packages and answers the name of the collector it was made for.
 */
package com.ibm.jac.client;

import java.net.URL;
import java.net.URLClassLoader;

public class CollectorClassLoader extends URLClassLoader {

    private final String collectorClassName;

    public CollectorClassLoader(URL[] packages, ClassLoader parent, String collectorClassName) {
        super(packages, parent);
        this.collectorClassName = collectorClassName;
    }

    public String getCollectorClassName() {
        return collectorClassName;
    }
}
