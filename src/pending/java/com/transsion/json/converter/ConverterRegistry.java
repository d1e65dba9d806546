/*
 * Maps classes to Converter objects and picks one for an object by walking its type hierarchy. A
 * lookup tries the exact class, then each interface depth-first in getInterfaces order, then the
 * superclass chain. Arrays use the entry stored under java.util.Arrays, and a null object looks
 * under void.class. When a converter is found, it is written back under the concrete class unless
 * cacheDisabled is set.
 */
package com.transsion.json.converter;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class ConverterRegistry extends ConcurrentHashMap<Class, Converter> {
    /**
     * When true, cacheConverter returns its argument without storing it, so each lookup walks the
     * hierarchy again.
     */
    protected boolean cacheDisabled;
    private ConverterRegistry parent;

    /**
     * A fresh instance is made for each getConverter call, so no flag carries over between
     * lookups.
     */
    class LookupState {
        private boolean exact;

        public void setExact(boolean exact) {
            this.exact = exact;
        }

        public boolean isExact() {
            return this.exact;
        }
    }

    public ConverterRegistry() {
    }

    public ConverterRegistry(final ConverterRegistry parent) {
        this.parent = parent;
    }

    // Looks up the type itself, then its interfaces, then its superclass chain; arrays use the Arrays entry.
    private Converter findConverter(final Class type,final Class original, final LookupState lookupState) {
        Converter converter = null;
        // This null check ends the recursion, because getSuperclass returns null for Object,
        // interfaces and primitives.
        if (type == null) {
            return null;
        }
        if (containsKey(type)) {
            if (type != original) {
                lookupState.setExact(false);
            }
            converter = get(type);
        } else {
            if (type.isArray()) {
                lookupState.setExact(false);
                converter = get(Arrays.class);
            } else {
                // Interfaces are searched before the superclass, so when both are registered, the
                // interface's converter wins.
                Class<?>[] interfaces = type.getInterfaces();
                for (int i = 0; i < interfaces.length; i++) {
                    Class interfaceClass = interfaces[i];
                    converter = findConverter(interfaceClass, original, lookupState);
                    if (converter != null) {
                        return converter;
                    }
                }
                converter = findConverter(type.getSuperclass(), original, lookupState);
            }
        }
        return converter;
    }

    // Falls back to the parent registry when nothing is found here and caches the result.
    public Converter getConverter(final Object object) {
        LookupState lookupState = new LookupState();
        Class type = object == null ? void.class : object.getClass();
        Converter converter = findConverter(type, type, lookupState);
        if (converter == null && this.parent != null) {
            converter = this.parent.getConverter(object);
            if (converter != null) {
                // Stores the parent's answer here under the object's class, so the next lookup for
                // that class is answered by this registry.
                cacheConverter(object == null ? void.class : object.getClass(), converter);
            }
        }
        if (!lookupState.isExact() && converter != null) {
            cacheConverter(type, converter);
        }
        return converter;
    }

    public Converter cacheConverter(final Class type, final Converter converter) {
        if (!this.cacheDisabled) {
            put(type, converter);
        }
        return converter;
    }
}
