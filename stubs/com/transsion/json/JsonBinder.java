// Stand-in for the Transsion JSON binding library (com.transsion.json, vendor, not served): binds a parsed JSON tree (Map, List, String, Boolean,
// JsonNumber, null) into typed objects. Single values are handed on to Gson; collections, maps and beans are
// filled member by member so that the current JSON path is known for error messages.
package com.transsion.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonBinder {
    private final Gson gson;
    private final Path currentPath = new Path();

    public JsonBinder() {
        this(new Gson());
    }

    public JsonBinder(Gson gson) {
        this.gson = gson;
    }

    /** The JSON path being bound, e.g. [items.values.name]. */
    public static final class Path {
        private final Deque<String> names = new ArrayDeque<>();

        public Path push(String name) {
            names.addLast(name);
            return this;
        }

        public String pop() {
            return names.pollLast();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("[");
            Iterator<String> it = names.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append('.');
                }
            }
            return sb.append(']').toString();
        }
    }

    public Path getCurrentPath() {
        return currentPath;
    }

    /** The concrete class configured for a path. No path-to-class mappings are configured here, so null. */
    public Class resolveClass(Path path) throws ClassNotFoundException {
        return null;
    }

    /** The value with numbers made Long/Double and nested maps and lists copied the same way. */
    public Object bind(Object value) {
        if (value instanceof JsonNumber) {
            JsonNumber n = (JsonNumber) value;
            return n.isLong() ? (Object) n.longValue() : (Object) n.doubleValue();
        }
        if (value instanceof Map) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                copy.put(e.getKey(), bind(e.getValue()));
            }
            return copy;
        }
        if (value instanceof Collection) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                copy.add(bind(item));
            }
            return copy;
        }
        return value;
    }

    public Object bindAs(Object value, Type type) {
        if (value == null || type == null || type == Object.class) {
            return bind(value);
        }
        try {
            return gson.fromJson(gson.toJsonTree(bind(value)), type);
        } catch (JsonParseException | IllegalArgumentException e) {
            throw new JsonBindException(currentPath + ": can not bind " + value + " as " + type, e);
        }
    }

    public Collection<Object> bindIntoCollection(Collection<Object> from, Collection<Object> target, Type type) {
        Type elementType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : null;
        currentPath.push("values");
        try {
            for (Object item : from) {
                target.add(bindAs(item, elementType));
            }
        } finally {
            currentPath.pop();
        }
        return target;
    }

    public Map<Object, Object> bindIntoMap(Map<Object, Object> from, Map<Object, Object> target, Type keyType, Type valueType) {
        for (Map.Entry<Object, Object> e : from.entrySet()) {
            currentPath.push("keys");
            Object key;
            try {
                key = bindAs(e.getKey(), keyType);
            } finally {
                currentPath.pop();
            }
            currentPath.push("values");
            try {
                target.put(key, bindAs(e.getValue(), valueType));
            } finally {
                currentPath.pop();
            }
        }
        return target;
    }

    /** Sets each field of into (and its superclasses) whose name is a key of from. */
    public Object bindIntoObject(Map<Object, Object> from, Object into, Type type) {
        for (Class<?> c = into.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !from.containsKey(field.getName())) {
                    continue;
                }
                currentPath.push(field.getName());
                try {
                    field.setAccessible(true);
                    Object value = bindAs(from.get(field.getName()), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(into, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new JsonBindException(currentPath + ": can not set " + field.getName(), e);
                } finally {
                    currentPath.pop();
                }
            }
        }
        return into;
    }

    public JsonBindException conversionError(Object from, Class target) {
        return new JsonBindException(String.format("%s: can not convert %s into %s", currentPath,
                from == null ? "null" : from.getClass().getName(), target.getName()));
    }
}
