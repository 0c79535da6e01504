/*
 * Lets Gson accept a field sent either as an array or as a single value of elementClass. An array
 * is read element by element, a JSON null gives an empty list rather than null, and any other
 * value becomes a list of one. Writing hands the list back to gson as a plain List.
 */
package com.lorbelia.riva.Util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of elementClass whether the answer holds an array or a single object, which then
 * becomes a list of one.
 */
public class ArrayAdapter<T> extends TypeAdapter<List<T>> {
    private final Gson gson;
    private final Class<T> elementClass;

    public ArrayAdapter(Gson gson, Class<T> elementClass) {
        this.gson = gson;
        this.elementClass = elementClass;
    }

    @Override
    public void write(JsonWriter out, List<T> value) throws IOException {
        gson.toJson(value, List.class, out);
    }

    @Override
    public List<T> read(JsonReader in) throws IOException {
        List<T> list = new ArrayList<>();
        if (in.peek() == JsonToken.BEGIN_ARRAY) {
            in.beginArray();
            while (in.hasNext()) list.add(gson.<T>fromJson(in, elementClass));
            in.endArray();
        } else if (in.peek() == JsonToken.NULL) {
            // The null must be consumed so the reader moves on to the next token.
            in.nextNull();
        } else {
            list.add(gson.<T>fromJson(in, elementClass));
        }
        return list;
    }
}
