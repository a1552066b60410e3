// Stand-in for an obfuscated JSON library (no registry serves it): new g().b().a().c().a(object)
// builds a serialiser and writes an object's fields as JSON.
package com.a.a;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class g {

    public g a() {
        return this;
    }

    public g b() {
        return this;
    }

    public g c() {
        return this;
    }

    /** The non-static fields of object (its class and superclasses) as a JSON object. */
    public String a(Object object) {
        JSONObject json = new JSONObject();
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || json.has(f.getName())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    json.put(f.getName(), JSONObject.wrap(f.get(object)));
                } catch (Exception e) {
                    // unreadable field: left out
                }
            }
        }
        return json.toString();
    }
}
