package adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/** Picks a TypeAdapter by the runtime type of a value, falling back to the declared type. */
public final class TypeAdapterResolver {
  /**
   * declaredType is always a Class, so any non-null value is looked up by value.getClass(); a null
   * value uses declaredType.
   */
  public static TypeAdapter adapterFor(final Gson gson, final Class declaredType, final Object value) {
    // do adapter lookup based on value type, not declared type
    final Class type =
        value != null
            && (declaredType == Object.class
            || declaredType instanceof Class)
            ? value.getClass()
            : declaredType;

    final TypeAdapter adapter = gson.getAdapter(TypeToken.get((Type) type));

    // A reflective or generated adapter for the runtime type gives way to the declared type's
    // adapter, unless that one is reflective or generated as well.
    if (type != declaredType
        && (adapter instanceof BoundTypeAdapter
        || adapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
      // For example, a subclass whose adapter is reflective yields to a custom adapter registered
      // for the declared class.
      final TypeAdapter declaredTypeAdapter = gson.getAdapter(declaredType);
      if (!(declaredTypeAdapter instanceof BoundTypeAdapter ||
          declaredTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
        return declaredTypeAdapter;
      }
    }

    return adapter;
  }

  @SuppressWarnings("unchecked")
  public static TypeAdapter adapterFor(final Gson gson, final TypeToken type, final Object value) {
    // Object, type variables and plain classes switch to the runtime class; a parameterized type
    // such as List<Image> keeps its own type, since getClass() would lose the type arguments.
    final Type type_ = type.getType();

    // do adapter lookup based on value type, not declared type
    final Type useType =
        value != null
            && (type_ == Object.class
            || type_ instanceof TypeVariable
            || type_ instanceof Class)
            ? value.getClass()
            : type_;

    final TypeAdapter adapter = gson.getAdapter(TypeToken.get(useType));

    // A reflective or generated adapter for the runtime type gives way to the declared type's
    // adapter, unless that one is reflective or generated as well.
    if (type_ != useType
        && (adapter instanceof BoundTypeAdapter
        || adapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
      final TypeAdapter declaredTypeAdapter = gson.getAdapter(type);
      if (!(declaredTypeAdapter instanceof BoundTypeAdapter ||
          declaredTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
        return declaredTypeAdapter;
      }
    }

    return adapter;
  }
}
