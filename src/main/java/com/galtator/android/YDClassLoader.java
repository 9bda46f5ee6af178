package com.galtator.android;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * Loads a class from a jar, asking the parent class loader first.
 */
public class YDClassLoader {
    public static Class forName(String jar_path, String class_name, ClassLoader parent) throws ClassNotFoundException {
        DexClassLoader loader = new DexClassLoader(jar_path, new File(jar_path).getParent(), null, parent);
        return loader.loadClass(class_name);
    }
}
