package cn.com.torromex.http.factory;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads the server's JSON answers into the response beans with Gson. Malformed JSON fails with
 * Gson's JsonParseException, which the presenters report as a parse error. Request bodies are
 * always built by the models as okhttp RequestBody, and ResponseBody answers (files) are left raw;
 * Retrofit's built-in converters handle both before this factory is asked.
 */
public class ResultConverter extends Converter.Factory {
    private final Gson mGson = new Gson();

    public static Converter.Factory create() {
        return new ResultConverter();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = mGson.getAdapter(TypeToken.get(type));
        return (Converter<ResponseBody, Object>) body -> {
            try {
                return adapter.fromJson(body.charStream());
            } finally {
                body.close();
            }
        };
    }
}
