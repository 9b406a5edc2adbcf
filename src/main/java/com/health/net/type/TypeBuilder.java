/*
 * Assembles a java.lang.reflect.Type for Gson from a raw class plus type arguments kept in call
 * order, so newInstance(List.class).addTypeParam(String.class).build() yields List<String>.
 */
package com.health.net.type;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a generic type such as BaseBean&lt;T&gt; at run time for Gson.
 */
public class TypeBuilder {
    private final Class<?> raw;
    private final List<Type> typeParams = new ArrayList<>();

    private TypeBuilder(Class<?> raw) {
        this.raw = raw;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw);
    }

    public TypeBuilder addTypeParam(Type type) {
        typeParams.add(type);
        return this;
    }

    public Type build() {
        // With no arguments added, the raw class comes back unchanged, so non-generic classes work
        // too.
        if (typeParams.isEmpty()) {
            return raw;
        }
        return TypeToken.getParameterized(raw, typeParams.toArray(new Type[0])).getType();
    }
}
