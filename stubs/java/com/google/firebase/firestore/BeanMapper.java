// Part of the stand-in for Cloud Firestore (firebase-firestore is served by no registry here): turns
// the values and objects handed to set()/update()/queries into stored values, and stored documents
// back into objects for toObject(). Objects map by their JavaBean properties: public getters (getX,
// or isX for a boolean, giving "x"), public setters and public fields, each renamed by @PropertyName;
// a property with a getter but no setter is written into the field of that name (a Kotlin val).
// Reading needs a no-argument constructor; numbers convert between int, long, float and double.
package com.google.firebase.firestore;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class BeanMapper {
    private static final Object SKIP = new Object();
    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private BeanMapper() {
    }

    private static final class Bean {
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new HashMap<>();
    }

    /** The document data that set() stores for a Map or an object. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object data) {
        Object v = normalize(data);
        if (!(v instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was "
                    + (data == null ? "null" : "of type: " + data.getClass().getName()));
        }
        return (Map<String, Object>) v;
    }

    /** A value as the store holds it: Int/Short/Byte as Long, Float as Double, objects as maps. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long
                || v instanceof Double || v instanceof FieldValue) return v;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                out.put((String) e.getKey(), normalize(e.getValue()));
            }
            return out;
        }
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) v) out.add(normalize(o));
            return out;
        }
        if (v.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        // Anything else is read as a bean, including java.util.Date and enums, which the real
        // mapper stores as a timestamp and as the constant's name.
        return fromBean(v);
    }

    private static Map<String, Object> fromBean(Object bean) {
        Bean b = bean(bean.getClass());
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, Method> e : b.getters.entrySet()) {
                out.put(e.getKey(), normalize(e.getValue().invoke(bean)));
            }
            for (Map.Entry<String, Field> e : b.fields.entrySet()) {
                if (Modifier.isPublic(e.getValue().getModifiers()) && !out.containsKey(e.getKey())) {
                    out.put(e.getKey(), normalize(e.getValue().get(bean)));
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Could not serialize object of class " + bean.getClass().getName(), e);
        }
        if (out.isEmpty()) {
            throw new IllegalArgumentException("No properties to serialize found on class " + bean.getClass().getName());
        }
        return out;
    }

    /** An object of class c made from stored document data. */
    static <T> T toObject(Map<String, Object> data, Class<T> c) {
        T obj;
        try {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            obj = k.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + c.getName()
                    + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + c.getName(), e);
        }
        Bean b = bean(c);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            String key = e.getKey();
            try {
                // A key with neither setter nor field is dropped silently, unlike the real
                // Firestore mapper, which logs a warning for it and throws under
                // @ThrowOnExtraProperties.
                Method setter = b.setters.get(key);
                Field field = b.fields.get(key);
                if (setter != null) {
                    Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (v != SKIP) setter.invoke(obj, v);
                } else if (field != null) {
                    Object v = convert(e.getValue(), field.getGenericType());
                    if (v != SKIP) field.set(obj, v);
                }
                // A key with no property on the class is left out.
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Could not deserialize object. Failed to set field '" + key + "'", ex);
            } catch (RuntimeException ex) {
                throw new RuntimeException("Could not deserialize object. " + ex.getMessage() + " (found in field '" + key + "')", ex);
            }
        }
        return obj;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object v, Type t) {
        if (t instanceof WildcardType) t = ((WildcardType) t).getUpperBounds()[0];
        if (t instanceof TypeVariable) t = Object.class;
        if (t instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) t;
            Class<?> raw = (Class<?>) p.getRawType();
            if (v != null && (raw == List.class || raw == Collection.class || raw == Iterable.class || raw == ArrayList.class)) {
                if (!(v instanceof List)) throw mismatch(v, raw);
                List<Object> out = new ArrayList<>();
                for (Object o : (List<?>) v) out.add(orNull(convert(o, p.getActualTypeArguments()[0])));
                return out;
            }
            if (v != null && (raw == Map.class || raw == HashMap.class || raw == LinkedHashMap.class)) {
                if (!(v instanceof Map)) throw mismatch(v, raw);
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    out.put(e.getKey(), orNull(convert(e.getValue(), p.getActualTypeArguments()[1])));
                }
                return out;
            }
            t = raw;
        }
        if (!(t instanceof Class)) throw new IllegalArgumentException("Unsupported type: " + t);
        Class<?> c = (Class<?>) t;
        if (v == null) return c.isPrimitive() ? SKIP : null;
        if (c == Object.class) return Values.copy(v);
        if (c == String.class) {
            if (v instanceof String) return v;
            throw mismatch(v, c);
        }
        if (c == boolean.class || c == Boolean.class) {
            if (v instanceof Boolean) return v;
            throw mismatch(v, c);
        }
        if (c == int.class || c == Integer.class) {
            if (!(v instanceof Number)) throw mismatch(v, c);
            double d = ((Number) v).doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new RuntimeException("Numeric value out of 32-bit integer range: " + v);
            }
            return ((Number) v).intValue();
        }
        if (c == long.class || c == Long.class) {
            if (!(v instanceof Number)) throw mismatch(v, c);
            // A Double beyond the long range is clamped by longValue() here, unlike the real
            // mapper, which throws for it.
            return ((Number) v).longValue();
        }
        if (c == double.class || c == Double.class) {
            if (!(v instanceof Number)) throw mismatch(v, c);
            return ((Number) v).doubleValue();
        }
        if (c == float.class || c == Float.class) {
            if (!(v instanceof Number)) throw mismatch(v, c);
            return ((Number) v).floatValue();
        }
        if (c.isAssignableFrom(ArrayList.class) || c.isAssignableFrom(LinkedHashMap.class)) {
            if ((v instanceof List && c.isAssignableFrom(ArrayList.class))
                    || (v instanceof Map && c.isAssignableFrom(LinkedHashMap.class))) return Values.copy(v);
            throw mismatch(v, c);
        }
        if (v instanceof Map) return toObject((Map<String, Object>) v, c);
        throw mismatch(v, c);
    }

    private static Object orNull(Object v) {
        return v == SKIP ? null : v;
    }

    private static RuntimeException mismatch(Object v, Class<?> c) {
        return new RuntimeException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getSimpleName());
    }

    private static Bean bean(Class<?> c) {
        Bean cached = BEANS.get(c);
        if (cached != null) return cached;
        Bean b = new Bean();
        // Only @PropertyName is honoured here, unlike the real Firestore mapper, which also skips
        // @Exclude members and fills null @ServerTimestamp properties with the server time on
        // write.
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class
                    || m.isBridge() || m.isSynthetic()) continue;
            String name = m.getName();
            Class<?> rt = m.getReturnType();
            if (m.getParameterCount() == 0 && rt != void.class) {
                String raw = name.startsWith("get") && name.length() > 3 ? name.substring(3)
                        : name.startsWith("is") && name.length() > 2 && (rt == boolean.class || rt == Boolean.class)
                        ? name.substring(2) : null;
                if (raw != null) b.getters.put(propertyName(m, raw), m);
            } else if (m.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
                b.setters.put(propertyName(m, name.substring(3)), m);
            }
        }
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) b.fields.put(propertyName(f, f.getName()), f);
        }
        // A getter's property without a setter is read back into the field of the same name.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && b.getters.containsKey(f.getName())
                        && !b.fields.containsKey(f.getName())) {
                    f.setAccessible(true);
                    b.fields.put(f.getName(), f);
                }
            }
        }
        BEANS.put(c, b);
        return b;
    }

    /** @PropertyName's value, else the name with its leading capitals lowered (getURL -> "url"). */
    private static String propertyName(AnnotatedElement e, String raw) {
        PropertyName p = e.getAnnotation(PropertyName.class);
        if (p != null) return p.value();
        char[] chars = raw.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }
}
