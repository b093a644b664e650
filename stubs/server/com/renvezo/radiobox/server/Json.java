/*
 * Stand-in for the directory server (test only): the minimal JSON reader and writer it uses for
 * its data files and its responses. Objects become LinkedHashMaps, arrays ArrayLists, integral
 * numbers Longs and other numbers Doubles. The writer leaves out map entries whose value is null.
 */
package com.renvezo.radiobox.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * parse() walks the text once with the shared cursor pos: value() picks the kind by the next
 * character, recursing for objects and arrays, and peek, consume and expect skip white space
 * first, so blanks may stand between any tokens. write() recurses the same way over maps,
 * collections, numbers, booleans and, for anything else, its string form.
 */
final class Json {
    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    static Object parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        if (json.peek() != 0)
            throw json.error("trailing text");
        return value;
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private Object value() {
        char c = peek();
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            pos++;
            if (!consume('}')) {
                do {
                    peek();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (consume(','));
                expect('}');
            }
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            pos++;
            if (!consume(']')) {
                do {
                    list.add(value());
                } while (consume(','));
                expect(']');
            }
            return list;
        }
        if (c == '"')
            return string();
        for (Object literal : new Object[] {true, false, null})
            if (text.startsWith(String.valueOf(literal), pos)) {
                pos += String.valueOf(literal).length();
                return literal;
            }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
            pos++;
        String number = text.substring(start, pos);
        if (number.isEmpty())
            throw error("value expected");
        // Only plain integers become Longs: 3.0 or 1e3 become Doubles, which the server's num()
        // still reads through Number.
        return number.matches("-?[0-9]+") ? (Object) Long.valueOf(number) : Double.valueOf(number);
    }

    private String string() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        for (char c; (c = text.charAt(pos++)) != '"'; ) {
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = text.charAt(pos++);
            if (e == 'u') {
                sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                pos += 4;
            } else {
                int i = "bfnrt".indexOf(e);
                sb.append(i >= 0 ? "\b\f\n\r\t".charAt(i) : e);
            }
        }
        return sb.toString();
    }

    /** Skips white space; the next character, or 0 at the end. */
    private char peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private boolean consume(char c) {
        if (peek() != c)
            return false;
        pos++;
        return true;
    }

    private void expect(char c) {
        if (!consume(c))
            throw error("'" + c + "' expected");
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("JSON: " + message + " at " + pos);
    }

    private static void write(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            String sep = "";
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                if (e.getValue() != null) {
                    sb.append(sep);
                    sep = ",";
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
            sb.append('}');
        } else if (value instanceof Collection) {
            String sep = "";
            sb.append('[');
            for (Object item : (Collection<?>) value) {
                sb.append(sep);
                sep = ",";
                write(sb, item);
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            String s = String.valueOf(value);
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\')
                    sb.append('\\').append(c);
                else if (c < 0x20)
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            }
            sb.append('"');
        }
    }
}
