package com.vallenex.android.offline;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter for a field declared with an interface type. A value is written with the fields of
 * its concrete class, and read back as the implementation class given to
 * {@link #interfaceSerializer(Class)}.
 */
public final class GsonInterfaceSerializer<T> implements JsonSerializer<T>, JsonDeserializer<T> {
    private static final String TAG = "GsonInterfaceSerializer";

    private final Class<? extends T> implementationClass;

    private GsonInterfaceSerializer(Class<? extends T> implementationClass) {
        this.implementationClass = implementationClass;
    }

    public static <T> GsonInterfaceSerializer<T> interfaceSerializer(Class<? extends T> implementationClass) {
        return new GsonInterfaceSerializer<>(implementationClass);
    }

    @Override
    public JsonElement serialize(T value, Type typeOfSrc, JsonSerializationContext context) {
        // The interface type would lead back to this serializer and has no fields of its own, so
        // the value's own class is used.
        return context.serialize(value, value.getClass());
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return context.deserialize(json, implementationClass);
    }
}
