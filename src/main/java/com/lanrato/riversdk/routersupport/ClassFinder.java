/*
 * Collects fully qualified class names under a package prefix, choosing the source by runtime. On
 * Android it enumerates the dex entries of the base and split APKs. On a JVM it asks class loaders
 * for the package directory as a resource and walks every file or jar URL found. All results go
 * into one HashSet, so a class seen in several places appears once, and scan failures are logged
 * and skipped rather than thrown.
 */
package com.lanrato.riversdk.routersupport;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lanrato.riversdk.router.RouterLog;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * Finds the names of the app's classes in a package and its subpackages. On a device they are
 * read from the dex files of the installed APK; on a JVM (tests) from the class path's
 * directories and jars.
 */
public class ClassFinder {
    private static final String TAG = "ClassFinder";
    private static final String CLASS_SUFFIX = ".class";

    public static Set<String> findClassNames(Context context, String packageName) {
        Set<String> classNames = new HashSet<>();
        // A null or empty package returns an empty set without scanning anything.
        if (packageName == null || packageName.isEmpty()) {
            return classNames;
        }

        if (isAndroidRuntime()) {
            findInDexFiles(context, packageName, classNames);
        } else {
            // The loader that loaded this class is scanned first. The context's loader is scanned
            // only when it differs, so the same loader is not walked twice.
            ClassLoader ownLoader = ClassFinder.class.getClassLoader();
            findInClassPath(ownLoader, packageName, classNames);
            ClassLoader contextLoader = context != null ? context.getClassLoader() : null;
            if (contextLoader != null && contextLoader != ownLoader) {
                findInClassPath(contextLoader, packageName, classNames);
            }
        }

        RouterLog.logDebug(TAG, "findClassNames package=" + packageName + " found=" + classNames.size());
        return classNames;
    }

    /**
     * Dalvik and ART both name their VM "Dalvik"; a JVM gives its own name.
     */
    private static boolean isAndroidRuntime() {
        String vmName = System.getProperty("java.vm.name");
        return vmName != null && vmName.startsWith("Dalvik");
    }

    /**
     * Reads the base APK and any split APKs; each may hold several dex files.
     */
    private static void findInDexFiles(Context context, String packageName, Set<String> classNames) {
        // Without a context there is no APK path to read, so nothing is added.
        if (context == null) {
            return;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // A set, so a split path equal to sourceDir is opened only once.
        Set<String> paths = new HashSet<>();
        if (info.sourceDir != null) {
            paths.add(info.sourceDir);
        }
        if (info.splitSourceDirs != null) {
            for (String splitDir : info.splitSourceDirs) {
                if (splitDir != null) {
                    paths.add(splitDir);
                }
            }
        }

        // The trailing dot keeps a sibling such as "com.ab" from matching package "com.a", while
        // "com.a.b.C" still matches.
        String prefix = packageName + ".";
        for (String path : paths) {
            DexFile dexFile = null;
            try {
                dexFile = new DexFile(path);
                Enumeration<String> entries = dexFile.entries();
                while (entries.hasMoreElements()) {
                    String className = entries.nextElement();
                    if (className.startsWith(prefix)) {
                        classNames.add(className);
                    }
                }
            } catch (Throwable t) {
                // Throwable is caught, so a bad or unreadable APK skips only that path.
                RouterLog.logWarn(TAG, "scan dex failed, path=" + path + " " + t);
            } finally {
                if (dexFile != null) {
                    try {
                        dexFile.close();
                    } catch (Throwable ignore) {
                    }
                }
            }
        }
    }

    /**
     * Every class path entry that holds the package adds its classes, whether it is a directory
     * or a jar.
     */
    private static void findInClassPath(ClassLoader classLoader, String packageName, Set<String> classNames) {
        if (classLoader == null) {
            return;
        }
        // Resources are found by path, so "com.a.b" is looked up as "com/a/b".
        String packagePath = packageName.replace('.', '/');
        try {
            Enumeration<URL> urls = classLoader.getResources(packagePath);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                try {
                    // A file URL is a directory on disk; its subdirectories are walked with the
                    // package name extended.
                    if ("file".equals(url.getProtocol())) {
                        File dir = new File(url.toURI());
                        findInDirectory(dir, packageName, classNames);
                    } else if ("jar".equals(url.getProtocol())) {
                        URLConnection connection = url.openConnection();
                        if (connection instanceof JarURLConnection) {
                            JarURLConnection jarConnection = (JarURLConnection) connection;
                            // With caching off, getJarFile returns a JarFile of its own, which the
                            // try-with-resources can close without closing one the loader shares.
                            jarConnection.setUseCaches(false);
                            try (JarFile jarFile = jarConnection.getJarFile()) {
                                findInJar(jarFile, packagePath, classNames);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure for one URL is logged and the remaining URLs are still scanned.
                    RouterLog.logWarn(TAG, "scan class path failed, url=" + url + " " + e);
                }
            }
        } catch (Exception e) {
            RouterLog.logWarn(TAG, "scan class path failed, package=" + packageName + " " + e);
        }
    }

    private static void findInDirectory(File dir, String packageName, Set<String> classNames) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (file.isDirectory()) {
                // Each directory level adds its name, so dir com/a holding b/C.class yields
                // "com.a.b.C".
                findInDirectory(file, packageName + "." + fileName, classNames);
            } else if (fileName.endsWith(CLASS_SUFFIX)) {
                // Strips ".class": "B.class" becomes "com.a.B", and inner classes keep their '$'
                // names, such as "com.a.B$1".
                classNames.add(packageName + "." + fileName.substring(0, fileName.length() - CLASS_SUFFIX.length()));
            }
        }
    }

    private static void findInJar(JarFile jarFile, String packagePath, Set<String> classNames) {
        // Jar entry names use '/' and the jar holds other packages too, so only entries under
        // "com/a/" count, at any depth.
        String prefix = packagePath + "/";
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            if (name.startsWith(prefix) && name.endsWith(CLASS_SUFFIX)) {
                // "com/a/b/C.class" becomes "com.a.b.C".
                classNames.add(name.substring(0, name.length() - CLASS_SUFFIX.length()).replace('/', '.'));
            }
        }
    }
}
