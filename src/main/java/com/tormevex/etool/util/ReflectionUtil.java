/*
 * Moves values between beans and plain data using reflection over declared fields, walking up the
 * superclass chain until it reaches a java., javax. or android. class. In one direction, a bean's
 * non-null instance fields become url-encoded name/value pairs. In the other, maps from parsed
 * JSON become new beans by matching keys to field names, with convert coercing each value to the
 * field's type. convert recurses into nested maps for bean-typed fields. The JSONObject overload
 * maps keys to values and turns arrays of objects into beans by way of toMap; the Map overload
 * reads the list under "datas". An exception while reading or setting one field drops only that
 * field.
 */
package com.tormevex.etool.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Moves values between beans and request or response data by field name.
 */
public class ReflectionUtil {

    /**
     * Stops the superclass walk at platform classes, so fields of Object and framework types are
     * neither read nor written. It also stops convert from trying to build a platform type such as
     * HashMap as a bean.
     */
    private static boolean isPlatformClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    /**
     * Each non-static, non-null field of data's class and its superclasses, url-encoded in utf-8.
     */
    public static List<NameValuePair> getPostUrlDataByReflect(Object data) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (data == null) {
            return pairs;
        }
        // Starts from the runtime class, so the subclass's own fields come first, followed by
        // inherited ones.
        for (Class<?> c = data.getClass(); c != null && !isPlatformClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields belong to the class rather than the instance, so they are skipped.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // A reflection or encoding failure drops just this field and carries on with the
                // rest.
                try {
                    field.setAccessible(true);
                    Object value = field.get(data);
                    if (value != null) {
                        // Null fields are left out rather than sent empty. Values are already
                        // url-encoded here, so "a b" becomes "a+b"; whatever sends the pairs must
                        // not encode them a second time.
                        pairs.add(new BasicNameValuePair(field.getName(), URLEncoder.encode(String.valueOf(value), "utf-8")));
                    }
                } catch (Exception e) {
                }
            }
        }
        return pairs;
    }

    /**
     * The keys of json with their values; each array becomes a list whose objects are beans of class c.
     */
    public static Map<String, Object> fillMapByReflect(Class<?> c, JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Only arrays are converted here; a nested JSONObject value is stored unchanged,
            // unlike in toMap, which turns nested objects into maps.
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.opt(i);
                    // Array elements that are objects become beans of c through an intermediate
                    // map. Strings, numbers and other elements are kept as they are, so one list
                    // can hold mixed types.
                    list.add(item instanceof JSONObject ? fillObjectByReflect(c, toMap((JSONObject) item)) : item);
                }
                value = list;
            } else if (value == JSONObject.NULL) {
                // JSONObject.NULL is org.json's marker for a JSON null; it is replaced with a real
                // null.
                value = null;
            }
            map.put(key, value);
        }
        return map;
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Recurses only into nested objects. Arrays stay as JSONArray, which convert passes
            // through unchanged to the field.
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    /**
     * The beans of class c made from the list of maps under "datas"; empty when there is none.
     */
    public static <T> List<T> fillMapByReflect(Class<T> c, Map map) {
        List<T> list = new ArrayList<T>();
        // A null map, a missing "datas" key or a value that is not a list all give an empty list;
        // entries in the list that are not maps are skipped.
        Object datas = map == null ? null : map.get("datas");
        if (datas instanceof List) {
            for (Object item : (List) datas) {
                if (item instanceof Map) {
                    // fillObjectByReflect returns null when c cannot be instantiated, so the list
                    // can then hold nulls.
                    list.add(fillObjectByReflect(c, (Map) item));
                }
            }
        }
        return list;
    }

    /**
     * A new bean of class c whose fields take the map's values of the same names.
     */
    public static <T> T fillObjectByReflect(Class<T> c, Map m) {
        try {
            // Needs an accessible no-argument constructor; without one, the outer catch returns
            // null.
            T bean = c.newInstance();
            // A null map still yields a bean, with default field values.
            if (m == null) {
                return bean;
            }
            for (Class<?> k = c; k != null && !isPlatformClass(k); k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    // Final fields are skipped, and so are names absent from the map. A key that
                    // is present with a null value sets the field to null; for a primitive field
                    // that throws, and the field keeps its default.
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
                            || !m.containsKey(field.getName())) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        // The raw map value is adapted to the field's declared type before it is
                        // assigned.
                        field.set(bean, convert(field.getType(), m.get(field.getName())));
                    } catch (Exception e) {
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object convert(Class<?> type, Object value) {
        // null passes through unchanged whatever the target type.
        if (value == null) {
            return null;
        }
        if (type == String.class) {
            // Whole numbers are written without a decimal part, so 12.0 becomes "12" while 12.5
            // stays "12.5".
            if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                // rint equality means d has no fractional part. Infinities also pass that test, so
                // they are excluded here and printed as text; NaN fails it.
                if (d == Math.rint(d) && !Double.isInfinite(d)) {
                    return String.valueOf((long) d);
                }
            }
            return String.valueOf(value);
        }
        if (type == int.class || type == Integer.class) {
            // Text is parsed as a double and then truncated toward zero: "3.9" gives 3 and "-3.9"
            // gives -3. Unparsable text throws NumberFormatException, which the per-field catch
            // absorbs.
            return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(value.toString());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(value.toString());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
        }
        if (type == short.class || type == Short.class) {
            return value instanceof Number ? ((Number) value).shortValue() : (short) Double.parseDouble(value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Parsing is case-insensitive, and anything other than "true" gives false, including
            // the number 1.
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        // A nested map headed for a bean-typed field is built into that bean recursively, while a
        // field already typed as a Map takes the map as it is.
        if (value instanceof Map && !type.isInstance(value) && !isPlatformClass(type)) {
            return fillObjectByReflect(type, (Map) value);
        }
        // Any other value is returned untouched; if it does not fit the field, setting it throws
        // and the field keeps its default.
        return value;
    }
}
