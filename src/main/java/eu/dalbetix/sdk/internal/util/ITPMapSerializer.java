package eu.dalbetix.sdk.internal.util;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores a {@code Map<String, Number>} field in the database as a JSON string, and reads it back as a map of
 * numbers.
 */
public final class ITPMapSerializer extends TypeSerializer {
	private static final Type STORED_TYPE = new TypeToken<Map<String, Double>>() {
	}.getType();

	private final Gson mGson = new Gson();

	@Override
	public Class<?> getDeserializedType() {
		return Map.class;
	}

	@Override
	public Class<?> getSerializedType() {
		return String.class;
	}

	@Override
	public Object serialize(Object data) {
		return mGson.toJson(data);
	}

	@Override
	public Object deserialize(Object data) {
		Map<String, Double> stored = mGson.fromJson((String) data, STORED_TYPE);
		Map<String, Number> values = new ConcurrentHashMap<>();
		values.putAll(stored);
		return values;
	}
}
