package com.valnodex;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Picks between the adapter of the declared type and the adapter of the runtime type when writing.
 */
public final class TypeAdapterRuntimeWrapper<T> extends TypeAdapter2<T> {
  public final Gson2 gson;
  public final TypeAdapter2<T> delegate;
  public final Type type;

  public TypeAdapterRuntimeWrapper(Gson2 context, TypeAdapter2<T> delegate, Type type) {
    this.gson = context;
    this.delegate = delegate;
    this.type = type;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public final void write(JsonWriter2 out, T value) throws IOException {
    // Order of preference for choosing type adapters
    // First preference: a type adapter registered for the runtime type
    // Second preference: a type adapter registered for the declared type
    // Third preference: reflective type adapter for the runtime type (if it is a subclass of the declared type)
    // Fourth preference: reflective type adapter for the declared type

    TypeAdapter2 chosen = delegate;
    // A null value keeps the declared type, so the delegate writes it.
    Type runtimeType = getRuntimeTypeIfMoreSpecific(type, value);
    // Identity comparison is enough here; when the value's class is the declared class, no second
    // adapter lookup happens.
    if (runtimeType != type) {
      TypeAdapter2 runtimeTypeAdapter = gson.getAdapter(TypeToken2.of(runtimeType));
      // A BoundObjectAdapter is the reflective one, so any other adapter counts as registered for
      // the runtime type.
      if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory2.BoundObjectAdapter)) {
        // The user registered a type adapter for the runtime type, so we will use that
        chosen = runtimeTypeAdapter;
      } else if (!(delegate instanceof ReflectiveTypeAdapterFactory2.BoundObjectAdapter)) {
        // The user registered a type adapter for Base class, so we prefer it over the
        // reflective type adapter for the runtime type
        chosen = delegate;
      } else {
        // Use the type adapter for runtime type
        chosen = runtimeTypeAdapter;
      }
    }
    chosen.write(out, value);
  }

  /**
   * Finds a compatible runtime type if it is more specific
   */
  public final Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
    // Only a plain class, Object or a type variable is widened to the value's class; parameterized
    // types stay unchanged, keeping their type arguments.
    if (value != null
        && (type == Object.class
        || type instanceof TypeVariable<?>
        || type instanceof Class<?>)) {
      type = value.getClass();
    }
    return type;
  }
}
