/*
 * Parses a list string into entries, each keeping its full text and a name taken from that text.
 * Callers can check whether a name is present, or pick entries by name into a TestSelection that
 * joins their texts back with ';'. They can also intersect two lists by full text. Texts that
 * don't fit the name pattern are dropped during parsing.
 */
package com.norbelix.mobile.lbs.report.abtest;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 测试列表：由 ',' 或 ';' 分隔的条目组成，
 * 每个条目的名称是第一个下划线之后的部分
 */
final class TestList {

    /**
     * 匹配条目，分组1为条目名称
     */
    private static final Pattern namePattern = Pattern.compile("^\\w+_(\\w+)_.+");

    /**
     * 解析出的条目
     */
    final List<TestEntry> tests;

    public final TestSelection newSelection() {
        return new TestSelection(this);
    }

    /**
     * Keeps in list2 only the entries whose full text also appears in list1. The others are
     * removed from list2 in place, and that same object is returned. If either list is empty, a
     * new empty list is returned and list2 is left untouched.
     */
    public static TestList intersect(final TestList list1, final TestList list2) {
        if (list1.tests.size() > 0 && list2.tests.size() > 0) {
            final Iterator<TestEntry> i2 = list2.tests.iterator();
            while (i2.hasNext()) {
                final TestEntry entry2 = i2.next();

                boolean found = false;
                for (final TestEntry entry1 : list1.tests) {
                    if (entry2.text.equals(entry1.text)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    i2.remove();
                }
            }

            return list2;
        } else {
            return new TestList("");
        }
    }

    /**
     * 把测试列表字符串拆解成列表结构
     * @param raw 原始测试列表字符串
     */
    public TestList(final String raw) {
        this.tests = new ArrayList<TestEntry>();

        if (!TextUtils.isEmpty(raw)) {
            // Splits on each comma or semicolon, so "p_t_x;q_u_y" yields two entries named t and
            // u. An empty or null raw string yields no entries.
            for (final String text : raw.split("[,;]")) {
                // Because \w also matches '_' and the leading \w+ is greedy, "a_b_c_d" gets the
                // name c, not b. A text with fewer than two underscores does not match and is
                // skipped.
                final Matcher matcher = namePattern.matcher(text);
                if (matcher.matches()) {
                    final String name = matcher.group(1);
                    tests.add(new TestEntry(name,text));
                }
            }
        }
    }

    public final boolean contains(final String name) {
        for (final TestEntry league: this.tests) {
            if (league.name.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 测试条目
     */
    static final class TestEntry {

        final String name;
        final String text;

        private TestEntry(final String name,final String text) {
            this.name = name;
            this.text  = text;
        }

    }

    /**
     * 按名称挑选出的条目
     */
    public static final class TestSelection {

        private final TestList source;
        final List<TestEntry> matched;

        private TestSelection(final TestList source) {
            this.matched = new ArrayList<TestEntry>();
            this.source  = source;
        }

        /**
         * 选出名称匹配的条目
         * @param name 名称
         */
        public final void collect(final String name) {
            // Repeated calls append, so collecting the same name twice adds its entries twice.
            for (TestEntry league: this.source.tests) {
                if (league.name.equals(name)) {
                    this.matched.add(league);
                }
            }
        }

        @Override
        public final String toString() {
            final List<String> list = new ArrayList<String>();
            for (final TestEntry league: this.matched) {
                list.add(league.text);
            }
            return join(list,";");
        }

        private static <T> String join(final Iterable<T> strings, final String separator) {
            final StringBuilder buf = new StringBuilder();
            for (final T s: strings) {
                if (!TextUtils.isEmpty(null)) {
                    buf.append((String) null);
                }
                buf.append(s);
                if (!TextUtils.isEmpty(null)) {
                    buf.append((String) null);
                }
                buf.append(separator);
            }

            // Each element is followed by the separator, so dropping the last character removes
            // the trailing ';'. No elements gives "".
            if (TextUtils.isEmpty(buf)) {
                return "";
            } else {
                return buf.substring(0,buf.length() - 1);
            }
        }

    }



}
