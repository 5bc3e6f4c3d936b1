/*
 * Stand-in for the host platform's database: the stored objects of each entity, kept in memory and
 * filled at start from a JSON file (entity name -> array of rows). Callers get copies, so an object
 * changes in the store only when it is saved.
 */
package kd.bos.host;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.fi.fa.common.util.DateUtil;

public final class DataStore {

    private static Map<String, List<DynamicObject>> tables = new HashMap<>();
    private static long lastId;

    private DataStore() {
    }

    /** Replaces the whole store by the rows of a JSON file. */
    public static synchronized void load(String path) throws IOException {
        tables = new HashMap<>();
        lastId = 0;
        JsonNode root = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS).readTree(new File(path));
        for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> table = it.next();
            List<DynamicObject> rows = new ArrayList<>();
            for (JsonNode row : table.getValue()) {
                rows.add(toObject(new DynamicObjectType(table.getKey()), row));
            }
            tables.put(table.getKey(), rows);
        }
    }

    private static DynamicObject toObject(DynamicObjectType type, JsonNode node) {
        DynamicObject obj = new DynamicObject(type);
        node.fields().forEachRemaining(field -> obj.set(field.getKey(), toValue(field.getKey(), field.getValue())));
        if (obj.getPkValue() != null) {
            lastId = Math.max(lastId, obj.getLong("id"));
        }
        return obj;
    }

    private static Object toValue(String name, JsonNode node) {
        if (node.isObject()) {
            return toObject(new DynamicObjectType(name), node);
        }
        if (node.isArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name));
            node.forEach(row -> rows.add(toObject(rows.getDynamicObjectType(), row)));
            return rows;
        }
        if (node.isIntegralNumber()) {
            return node.longValue();
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        if (node.isNull()) {
            return null;
        }
        String text = node.asText();
        if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return DateUtil.getShortDate().parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return text;
    }

    /** Copies of the stored objects of an entity that match every filter. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        return tables.getOrDefault(entity, List.of()).stream()
                .filter(obj -> filters == null || java.util.Arrays.stream(filters).allMatch(f -> f.test(obj)))
                .map(DynamicObject::copy)
                .collect(Collectors.toList());
    }

    /** Stores a copy of each object, replacing the one with the same id; a new object gets an id. */
    public static synchronized void save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            if (obj.getLong("id") == 0L) {
                obj.set("id", ++lastId);
            }
            List<DynamicObject> rows = tables.computeIfAbsent(obj.getDynamicObjectType().getName(), key -> new ArrayList<>());
            rows.removeIf(row -> row.getLong("id") == obj.getLong("id"));
            rows.add(obj.copy());
        }
    }

    public static synchronized void delete(String entity, List<Object> ids) {
        tables.getOrDefault(entity, new ArrayList<>()).removeIf(row -> ids.contains(row.getPkValue()));
    }

    /** The store as it is now; stored objects are never changed in place, so the lists are enough. */
    public static synchronized Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> copy = new HashMap<>();
        tables.forEach((entity, rows) -> copy.put(entity, new ArrayList<>(rows)));
        return copy;
    }

    public static synchronized void restore(Map<String, List<DynamicObject>> snapshot) {
        tables = snapshot;
    }
}
