// Stand-in for the obfuscated analyzer of NIM's Lucene port (org.apache.lucene.analysis.a.a), the Analyzer
// LuceneIndexStore hands to IndexWriterConfig: the text arrives already segmented by spaces
// (Segmenter), so it splits on whitespace with the served WhitespaceTokenizer.
package org.apache.lucene.analysis.a;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.WhitespaceTokenizer;

public final class a extends Analyzer {
    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        return new TokenStreamComponents(new WhitespaceTokenizer());
    }
}
