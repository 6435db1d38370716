/*
 * Offers static helpers that reach optional classes by reflection through the current thread's
 * context class loader, and that list the classes of a package. findClasses uses scanPackage,
 * which either reads the entries of a jar or walks class-path directories through
 * findClassesInDir. findConcreteSubclasses then filters that set. No state is kept between calls.
 */
package com.draterel.printer.util;

import com.b.b.image.Picture;
import com.draterel.printer.link.Connection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassScanner {

    /**
     * Any failure becomes an IOException that carries only the message. This covers a missing
     * factory class as well as an error thrown inside fromStream. The stream is passed on as it is
     * and is not closed here.
     */
    public static Picture loadImage(InputStream data) throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> factory = loader.loadClass("com.b.b.image.ImageFactory");
            Method m = factory.getMethod("fromStream", InputStream.class);
            return (Picture) m.invoke(null, data);
        } catch (Exception e) {
            // Method.invoke wraps an error from the target in InvocationTargetException, so the
            // real message sits in its cause. An exception without a cause is used as it is.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IOException(cause.getLocalizedMessage());
        }
    }

    /**
     * Recursively turns a class-path directory into loaded classes, adding each subdirectory name
     * to the package. Example: Foo.class in the directory for a.b yields a.b.Foo, and
     * sub/Bar.class yields a.b.sub.Bar. A directory that does not exist gives an empty list.
     */
    private static List<Class<?>> findClassesInDir(File dir, String packageName) throws ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (!dir.exists())
            return classes;

        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                assert !file.getName().contains(".");
                classes.addAll(findClassesInDir(file, packageName + "." + file.getName()));
            } else if (file.getName().endsWith(".class")) {
                // Strips the six characters of .class. Class.forName initialises each class, so
                // static initialisers run during a scan.
                Class<?> ccl = Class.forName(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
                classes.add(ccl);
            }
        }

        return classes;
    }

    public static Set<Class<?>> findClasses(String packageName) throws IOException, ClassNotFoundException {
        return new HashSet<Class<?>>(Arrays.asList(scanPackage(packageName)));
    }

    /**
     * Removes abstract classes and interfaces, since an interface's modifiers include abstract. It
     * also removes anything not assignable to parent. Parent itself stays if it is concrete, and
     * classes in subpackages are included.
     */
    public static Set<Class<?>> findConcreteSubclasses(String packageName, Class<?> parent) throws IOException, ClassNotFoundException {
        Set<Class<?>> classes = findClasses(packageName);
        for (Iterator<Class<?>> i = classes.iterator(); i.hasNext();) {
            Class<?> candidate = i.next();
            if (!Modifier.isAbstract(candidate.getModifiers()) && parent.isAssignableFrom(candidate))
                continue;
            i.remove();
        }

        return classes;
    }

    /**
     * Returns false when the class cannot be loaded, because the exception is swallowed. It also
     * returns false for a null conn, since isInstance(null) is false.
     */
    public static boolean isDriverConnection(Connection conn) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        boolean r = false;
        try {
            Class<?> zebuClass = loader.loadClass("com.zebra.sdk.comm.DriverPrinterConnection");
            r = zebuClass.isInstance(conn);
        } catch (Exception e) {
        }

        return r;
    }

    public static Picture loadImage(String filename) throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> factory = loader.loadClass("com.b.b.image.ImageFactory");
            Method m = factory.getMethod("fromPath", String.class);
            return (Picture) m.invoke(null, filename);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IOException(cause.getLocalizedMessage());
        }
    }

    private static Class<?>[] scanPackage(String packageName) throws IOException, ClassNotFoundException {
        ClassLoader loading = Thread.currentThread().getContextClassLoader();

        assert loading != null;
        String path = packageName.replace('.', '/');
        URL packageURL = loading.getResource(path);
        List<Class<?>> classes = new ArrayList<Class<?>>();
        if (packageURL.getProtocol().equals("jar")) {
            String jarFileName = URLDecoder.decode(packageURL.getFile(), "UTF-8");
            // A jar URL's file part has the form file:/dir/lib.jar!/com/a. Skipping the five
            // characters of file: and cutting at ! leaves the jar's path on disk.
            jarFileName = jarFileName.substring(5, jarFileName.indexOf("!"));
            JarFile jf = new JarFile(jarFileName);
            Enumeration<JarEntry> jarEntries = jf.entries();
            while (jarEntries.hasMoreElements()) {
                String entryName = jarEntries.nextElement().getName();
                // The length test requires at least .class after the path. Because only the prefix
                // is tested, entries in subpackages match too.
                if (entryName.startsWith(path) && entryName.length() > path.length() + 5 && entryName.endsWith(".class")) {
                    entryName = entryName.replace('/', '.');
                    entryName =  entryName.substring(0, entryName.length() - 6);
                    classes.add(Class.forName(entryName));
                }
            }
            jf.close();
        } else {
            Enumeration<URL> resources = loading.getResources(path);

            List<File> dirs = new ArrayList<File>();
            while (resources.hasMoreElements()) {
                URL u = resources.nextElement();
                File scanTarget = new File(URLDecoder.decode(u.getFile(), "UTF-8"));
                dirs.add(scanTarget);
            }

            for (File directory : dirs) {
                classes.addAll(findClassesInDir(directory, packageName));
            }
        }

        return classes.toArray(new Class<?>[classes.size()]);
    }
}
