/*
 * Wraps one shared Gson instance built with default settings, so every caller turns objects into
 * JSON and back the same way. fromJsonWithType takes a reflective Type for generic targets such as
 * lists, which a Class cannot describe.
 */
package cn.ixdemex.datarecovery.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class GsonHelper
{
    private static Gson gson = new GsonBuilder().create();

    public static String toJson(Object src)
    {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) throws JsonParseException
    {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJsonWithType(String json, Type type)throws JsonParseException
    {
        return gson.fromJson(json, type);
    }
}
