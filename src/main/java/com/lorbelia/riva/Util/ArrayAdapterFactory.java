/*
 * Gson factory that gives List and ArrayList types an ArrayAdapter built from the Gson instance
 * and the element class; for any other type, or if that setup throws, it returns null and Gson
 * moves on to its next factory.
 */
package com.lorbelia.riva.Util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class ArrayAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {

        @SuppressWarnings("unchecked")
        TypeAdapter<T> retVal = null;
        try {

            if ( type.getRawType() == List.class || type.getRawType() == ArrayList.class ) {
                // A raw List, or a nested element type such as List<List<String>>, fails one of
                // the casts and ends in the catch, which yields null.
                retVal = (TypeAdapter<T>) new ArrayAdapter(gson, (Class)((ParameterizedType) type.getType()).getActualTypeArguments()[0]);
            }

        }
        catch (Exception e) {
            e.printStackTrace();

        }
        return retVal;
    }

}
