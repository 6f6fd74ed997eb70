/*
 * Wraps a Java Type together with its raw class and a precomputed hash, so that types can be
 * compared and used as keys. A type is captured either from an anonymous subclass's generic
 * argument or passed in directly, and both paths canonicalize it through TypeResolver first.
 */
package com.valnodex;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Type token is used to temporarily provide type information.
 * <p><br>
 *
 * @param <T> object type
 */
public class TypeToken2<T> {

  public final Class<? super T> rawType;
  public final Type type;
  public final int typeHash;

  /**
   * Works only from a subclass that names its argument, such as new TypeToken2<List<String>>() {};
   * a direct instance has a plain Class as its superclass and throws.
   */
  public TypeToken2() {
    this.type = getSuperclassTypeArgument(getClass());
    this.rawType = (Class<? super T>) TypeResolver.getRawType(type);
    // Computed once because type is final; hashCode returns this value.
    this.typeHash = type.hashCode();
  }

  public TypeToken2(Type type) {
    this.type = TypeResolver.canonicalize(Preconditions.identity(type));
    this.rawType = (Class<? super T>) TypeResolver.getRawType(this.type);
    this.typeHash = this.type.hashCode();
  }

  public static <T> TypeToken2<T> of(Class<T> c) {
    return new TypeToken2<T>(c);
  }

  public static Type getSuperclassTypeArgument(Class<?> subclass) {
    Type superClass = subclass.getGenericSuperclass();
    if (superClass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    ParameterizedType parameterized = (ParameterizedType) superClass;
    return TypeResolver.canonicalize(parameterized.getActualTypeArguments()[0]);
  }

  public static TypeToken2<?> of(Type type) {
    return new TypeToken2<Object>(type);
  }

  /**
   * @return the raw class type of this type
   */
  public final Class<? super T> getRawType() {
    return rawType;
  }

  /**
   * @return this type
   */
  public final Type getType() {
    return type;
  }

  @Override
  public final boolean equals(Object o) {
    // Equality goes by the wrapped type through TypeResolver, not by which constructor made the
    // token.
    return o instanceof TypeToken2 && TypeResolver.typesEqual(type, ((TypeToken2<?>) o).type);
  }

  @Override
  public final int hashCode() {
    return typeHash;
  }

  @Override
  public final String toString() {
    return TypeResolver.typeToString(type);
  }
}
