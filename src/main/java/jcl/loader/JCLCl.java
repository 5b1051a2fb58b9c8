/*
 * A class loader that adds nothing beyond being constructed with a parent.
 */
package jcl.loader;

public class JCLCl extends ClassLoader {

    public JCLCl(ClassLoader parent) {
        super(parent);
    }
}
