package com.zalvavo.pms.Service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

public class JSONHelper {

    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
