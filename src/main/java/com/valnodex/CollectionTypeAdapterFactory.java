/*
 * Builds adapters that write Collection types. create checks that the raw type is a Collection,
 * works out the element type, and gets an adapter for it from the given Gson2. It then pairs that
 * adapter with a constructor for the collection inside a CollectionAdapter. Writing emits the
 * collection as an array, handing each element to the element adapter.
 */
package com.valnodex;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

/** Adapt a homogeneous collection of objects. */
@SuppressWarnings("rawtypes")
public final class CollectionTypeAdapterFactory implements TypeAdapterFactory2 {
  public final ConstructorConstructor constructorConstructor;

  public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
    this.constructorConstructor = constructorConstructor;
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes", "unused"})
  public final <T> TypeAdapter2<T> create(Gson2 gson, TypeToken2<T> typeToken) {
    Type type = typeToken.getType();

    Class<? super T> rawType = typeToken.getRawType();
    // Returns null, declining, for any type whose raw class is not a Collection, such as String or
    // Map.
    if (!Collection.class.isAssignableFrom(rawType)) {
      return null;
    }

    Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
    // The element adapter is looked up once, when the adapter is created, and is not looked up
    // again for each element.
    TypeAdapter2<?> elementTypeAdapter = gson.getAdapter(TypeToken2.get(elementType));

    ObjectConstructor2<T> constructor = constructorConstructor.get(typeToken);

    @SuppressWarnings({"unchecked", "rawtypes"})
    TypeAdapter2<T> result = new CollectionAdapter(
        gson, elementType, elementTypeAdapter, constructor);
    return result;
  }

  public static final class CollectionAdapter<E> extends TypeAdapter2<Collection<E>> {
    public final TypeAdapter2<E> elementAdapter;
    public final ObjectConstructor2<? extends Collection<E>> constructor;

    public CollectionAdapter(Gson2 parent,
                             Type elementType,
                             TypeAdapter2<E> elementAdapter,
                             ObjectConstructor2<? extends Collection<E>> constructor) {
      // The element adapter is stored wrapped in TypeAdapterRuntimeWrapper2 along with the parent
      // Gson2 and the element type, so every element write goes through that wrapper.
      this.elementAdapter =
          new TypeAdapterRuntimeWrapper2<>(parent, elementAdapter, elementType);
      this.constructor = constructor;
    }

    @Override
    public final void write(JsonWriter2 out, Collection<E> collection) throws IOException {
      // A null collection is written as a null value, not as an empty array. Otherwise elements
      // are written in the collection's iteration order, and null elements go to the element
      // adapter unchanged.
      if (collection == null) {
        out.nullValue();
        return;
      }

      out.beginArray();
      for (E element : collection) {
        elementAdapter.write(out, element);
      }
      out.endArray();
    }

  }
}
