/*
 * Map helpers: equality through entry sets, a "{k=v, k2=v2}" string form, and two shared functions
 * that pull the key or the value out of a Map.Entry. The functions are enum constants, so each
 * call returns the same instance.
 */
package com.google.common.collect;

import java.util.Map;
import java.util.Set;

import com.google.common.base.Function;

public abstract class z_2 {
    static boolean a(Map map, Object obj) {
        if (map == obj) {
            return true;
        }
        if (obj instanceof Map) {
            // Maps of different classes are equal when their entry sets are equal.
            return map.entrySet().equals(((Map) obj).entrySet());
        }
        return false;
    }

    static Function b() {
        return a_2.KEY;
    }

    static String c(Map map) {
        // The builder is presized from the entry count.
        StringBuilder builder = Collections2.newStringBuilderForCollection(map.size());
        builder.append('{');
        boolean first = true;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            // A separator goes before every entry except the first; an empty map yields "{}".
            if (!first) {
                builder.append(", ");
            }
            first = false;
            builder.append(entry.getKey());
            builder.append('=');
            builder.append(entry.getValue());
        }
        builder.append('}');
        return builder.toString();
    }

    static Function d() {
        return a_2.VALUE;
    }

    /**
     * Each constant casts its argument to Map.Entry, so any other input throws ClassCastException.
     */
    private enum a_2 implements Function {
        KEY {
            @Override
            public Object apply(Object obj) {
                return d((Map.Entry) obj);
            }

            public Object d(Map.Entry entry) {
                return entry.getKey();
            }
        },
        VALUE {
            @Override
            public Object apply(Object obj) {
                return d((Map.Entry) obj);
            }

            public Object d(Map.Entry entry) {
                return entry.getValue();
            }
        }
    }
}
