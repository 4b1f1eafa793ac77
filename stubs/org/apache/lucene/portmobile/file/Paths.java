// Stand-in for NIM's Android port of Lucene (org.apache.lucene.portmobile.file.Paths): on the JVM, java.nio's Paths.
package org.apache.lucene.portmobile.file;

import java.nio.file.Path;

public final class Paths {
    public static Path get(String first) {
        return java.nio.file.Paths.get(first);
    }
}
