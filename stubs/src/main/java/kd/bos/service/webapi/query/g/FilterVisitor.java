/*
 * Stand-in for the host platform: reads the filter text of a web-API request into a QFilter.
 * Comparisons such as number = 'LC-001', amount >= 10 or org.number in ('A', 'B') are joined by
 * and/or (and binds first) and grouped with parentheses; strings are in single quotes. A text it
 * cannot read throws.
 */
package kd.bos.service.webapi.query.g;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.query.QFilter;

public class FilterVisitor {

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:('(?:[^']|'')*')|(-?\\d+(?:\\.\\d+)?)|([A-Za-z_][\\w.]*)|(!=|>=|<=|=|>|<|\\(|\\)|,))");

    private final List<String> tokens = new ArrayList<>();
    private int pos;

    private FilterVisitor(String text) {
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (m.lookingAt()) {
            tokens.add(m.group().trim());
            end = m.end();
            m.region(end, text.length());
        }
        if (!text.substring(end).isBlank()) {
            throw new IllegalArgumentException("cannot read filter at: " + text.substring(end));
        }
    }

    public static QFilter Parse(String text) {
        FilterVisitor visitor = new FilterVisitor(text);
        QFilter filter = visitor.orExpr();
        if (visitor.pos < visitor.tokens.size()) {
            throw new IllegalArgumentException("cannot read filter at: " + visitor.tokens.get(visitor.pos));
        }
        return filter;
    }

    private QFilter orExpr() {
        QFilter filter = andExpr();
        while (accept("or")) {
            filter = filter.or(andExpr());
        }
        return filter;
    }

    private QFilter andExpr() {
        QFilter filter = comparison();
        while (accept("and")) {
            filter = filter.and(comparison());
        }
        return filter;
    }

    private QFilter comparison() {
        if (accept("(")) {
            QFilter filter = orExpr();
            expect(")");
            return filter;
        }
        String property = next();
        if (!property.matches("[A-Za-z_][\\w.]*")) {
            throw new IllegalArgumentException("expected a field name, found: " + property);
        }
        if (accept("in")) {
            expect("(");
            List<Object> values = new ArrayList<>();
            do {
                values.add(literal());
            } while (accept(","));
            expect(")");
            return new QFilter(property, "in", values);
        }
        String cp = next();
        return new QFilter(property, cp, literal());
    }

    private Object literal() {
        String token = next();
        if (token.startsWith("'")) {
            return token.substring(1, token.length() - 1).replace("''", "'");
        }
        if (token.matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(token);
        }
        if (token.matches("(?i)true|false")) {
            return Boolean.valueOf(token);
        }
        throw new IllegalArgumentException("expected a value, found: " + token);
    }

    private boolean accept(String token) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!accept(token)) {
            throw new IllegalArgumentException("expected " + token + " in filter");
        }
    }

    private String next() {
        if (pos >= tokens.size()) {
            throw new IllegalArgumentException("filter ends too early");
        }
        return tokens.get(pos++);
    }
}
