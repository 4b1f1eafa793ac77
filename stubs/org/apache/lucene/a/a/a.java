// Stand-in for the obfuscated exception of NIM's Lucene port (org.apache.lucene.a.a.a), declared by the query code.
package org.apache.lucene.a.a;

public class a extends Exception {
}
