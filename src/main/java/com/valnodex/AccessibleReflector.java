/*
 * Makes any reflected member accessible by calling setAccessible(true) on it.
 */
package com.valnodex;

import java.lang.reflect.AccessibleObject;

public final class AccessibleReflector extends Excluder {
  @Override public final void makeAccessible(AccessibleObject ao) {
    ao.setAccessible(true);
  }

}
