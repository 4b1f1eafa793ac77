/*
 * Splits text into runs of letters and digits, runs of ideographs, and separators, then hands the
 * runs to indexing or to query parsing. Both public methods share the one private scan and hold no
 * state, so the single shared instance can serve every caller.
 */
package com.netease.nimlib.search.analysis.text;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 分词：字母数字连续的一段为一个词，中日韩表意字符逐字成词（singleChars 为 false 时连续的一段为一个词），
 * 其余字符为分隔。索引端用 segment，查询端用 parseKeywords：表意字符段为短语（逐字相邻匹配），其余为前缀词。
 */
public final class Segmenter {

    public static final Segmenter INSTANCE = new Segmenter();

    public ArrayList<String> segment(String text, boolean singleChars) {
        ArrayList<String> words = new ArrayList<>();
        // For "Ab12你好!" the runs are ab12 and 你好; with singleChars the words are ab12, 你 and 好.
        for (Pair<String, Boolean> run : runs(text)) {
            if (run.second && singleChars) {
                for (int i = 0; i < run.first.length(); i++) {
                    words.add(String.valueOf(run.first.charAt(i)));
                }
            } else {
                words.add(run.first);
            }
        }
        return words;
    }

    public ArrayList<Pair<String, Boolean>> parseKeywords(String text) {
        return runs(text);
    }

    /** 切成 (段, 是否表意字符段)，字母数字段转小写 */
    private static ArrayList<Pair<String, Boolean>> runs(String text) {
        ArrayList<Pair<String, Boolean>> runs = new ArrayList<>();
        int start = 0;
        int kind = 0; // 0 分隔，1 字母数字，2 表意字符
        // The loop runs one step past the end with kind 0, which flushes the last run; empty text
        // yields no runs.
        for (int i = 0; i <= text.length(); i++) {
            int k = 0;
            if (i < text.length()) {
                char c = text.charAt(i);
                // Ideographs are letters too, so they are tested first; text is read one UTF-16
                // unit at a time, so a surrogate half counts as a separator.
                k = Character.isIdeographic(c) ? 2 : Character.isLetterOrDigit(c) ? 1 : 0;
            }
            if (k != kind) {
                if (kind == 1) {
                    // The root locale keeps lowercasing the same whatever the device locale is.
                    runs.add(new Pair<>(text.substring(start, i).toLowerCase(Locale.ROOT), false));
                } else if (kind == 2) {
                    runs.add(new Pair<>(text.substring(start, i), true));
                }
                start = i;
                kind = k;
            }
        }
        return runs;
    }
}
