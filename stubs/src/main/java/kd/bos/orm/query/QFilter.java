/*
 * Stand-in for the host platform: a filter on a property path such as org.number with one of the
 * operators = != > >= < <= in, joined with further filters by and/or. Each joined filter is a whole
 * group, and the joins are applied in the order they were made. A referenced object compared with a
 * plain value compares by its id; "0"/"1" match false/true.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.fa.common.util.DateUtil;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> joined = new ArrayList<>();
    private final List<Boolean> joinedByAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        if (!Arrays.asList("=", "!=", ">", ">=", "<", "<=", "in").contains(cp)) {
            throw new IllegalArgumentException("unknown operator: " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        joined.add(filter);
        joinedByAnd.add(true);
        return this;
    }

    public QFilter or(QFilter filter) {
        joined.add(filter);
        joinedByAnd.add(false);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    /** Whether an object passes this filter and the ones joined to it. */
    public boolean test(DynamicObject obj) {
        boolean result = testSelf(obj);
        for (int i = 0; i < joined.size(); i++) {
            result = joinedByAnd.get(i) ? result && joined.get(i).test(obj) : result || joined.get(i).test(obj);
        }
        return result;
    }

    private boolean testSelf(DynamicObject obj) {
        Object actual = valueAt(obj, property);
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            return values.stream().anyMatch(v -> actual != null && v != null && compare(actual, v) == 0);
        }
        if (actual == null || value == null) {
            boolean same = actual == value;
            return "=".equals(cp) ? same : "!=".equals(cp) && !same;
        }
        int c = compare(actual, value);
        switch (cp) {
            case "=": return c == 0;
            case "!=": return c != 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            case "<": return c < 0;
            default: return c <= 0;
        }
    }

    /** The value at a property path; a referenced object at its end stands for its id. */
    public static Object valueAt(DynamicObject obj, String path) {
        Object current = obj;
        for (String name : path.trim().split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            current = ((DynamicObject) current).get(name);
        }
        return current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current;
    }

    /** Compares a stored value with a filter value, converting the filter value to the stored kind. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compare(Object actual, Object expected) {
        String text = String.valueOf(expected);
        if (actual instanceof Boolean) {
            boolean flag = expected instanceof Boolean ? (Boolean) expected : "1".equals(text) || "true".equalsIgnoreCase(text);
            return Boolean.compare((Boolean) actual, flag);
        }
        if (actual instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(text));
        }
        if (actual instanceof Date && !(expected instanceof Date)) {
            try {
                return ((Date) actual).compareTo(DateUtil.getShortDate().parse(text));
            } catch (ParseException e) {
                throw new IllegalArgumentException("not a date: " + text, e);
            }
        }
        if (actual instanceof Comparable && actual.getClass().isInstance(expected)) {
            return ((Comparable) actual).compareTo(expected);
        }
        return actual.toString().compareTo(text);
    }
}
