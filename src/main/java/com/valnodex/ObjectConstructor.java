/*
 * A single method that produces an instance of T for the given reflective Type.
 */
package com.valnodex;

import java.lang.reflect.Type;

public interface ObjectConstructor<T> {
  public T construct(Type type);
}
