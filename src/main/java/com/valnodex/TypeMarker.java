/*
 * Empty generic interface with no members; it only carries a type parameter.
 */
package com.valnodex;

public interface TypeMarker<T> {
}
