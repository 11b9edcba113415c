/*
 * Stands in for DexFile under Robolectric. Construction does nothing, and entries() walks each
 * directory on java.class.path, turning every .class file whose path has no '$' into a dotted
 * class name. Jar entries on the class path are skipped.
 */
package com.alronor.temperature310;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import dalvik.system.DexFile;

/**
 * The host's part of Sugar ORM's class scan: the JVM has no dex file, so the entries are the
 * classes in the class path's folders.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * Opens no file, so the entries never depend on the name passed in.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        List<String> names = new java.util.ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = new File(entry).toPath();
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                // Relativizing to the root gives a path like com/x/A.class; cutting the
                // six-character ".class" and swapping separators for dots gives com.x.A. Any path
                // containing '$' is dropped, which removes nested and anonymous classes.
                names.addAll(files.map(p -> root.relativize(p).toString())
                        .filter(p -> p.endsWith(".class") && !p.contains("$"))
                        .map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.'))
                        .collect(Collectors.toList()));
            }
        }
        return Collections.enumeration(names);
    }
}
