/*
 * Builds JSON writers for ordinary classes by reflecting over their declared fields. create gets
 * an object constructor from constructorConstructor and a name-to-field map from getBoundFields.
 * getBoundFields walks from the class up to Object, filters each field through excludeStrategy for
 * each direction, names it from SerializedName2 or fieldNamingPolicy and wraps it via
 * createBoundField. BoundObjectAdapter.write then emits one JSON object, writing the bound fields
 * in map order. The factory holds no mutable state, and each create call builds a fresh map.
 */
package com.valnodex;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Type adapter factory that reflects over the fields of a class. */
public final class ReflectiveTypeAdapterFactory2 implements TypeAdapterFactory2 {
   public final ConstructorConstructor constructorConstructor;
   public final FieldNamingStrategy fieldNamingPolicy;
   /**
    * Used only to validate included fields; whether a field is included comes from
    * excludeStrategy.
    */
   public final Excluder excluder = Excluder.getInstance();
   public final ExclusionPolicy excludeStrategy;
   public final AnnotationAdapterFactory jsonAdapterFactory;

   public ReflectiveTypeAdapterFactory2(ConstructorConstructor constructorConstructor, FieldNamingStrategy fieldNamingPolicy, ExclusionPolicy excludeStrategy, AnnotationAdapterFactory jsonAdapterFactory) {
      this.constructorConstructor = constructorConstructor;
      this.fieldNamingPolicy = fieldNamingPolicy;
      this.excludeStrategy = excludeStrategy;
      this.jsonAdapterFactory = jsonAdapterFactory;
   }

   /**
    * A field is kept for one direction only if neither its declared type nor the field itself is
    * excluded for that direction, so a field can be written but not read, or the reverse.
    */
   public static boolean isIncluded(Field f, boolean serializing, ExclusionPolicy exclusionPolicy) {
      return !exclusionPolicy.excludesClass(f.getType(), serializing) && !exclusionPolicy.excludesField(f, serializing);
   }

   public final BoundField createBoundField(final Gson2 context, final Field field, final String name, final TypeToken2<?> fieldType, final boolean serialize, final boolean deserialize) {
      final boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());

      // A JsonAdapter annotation takes priority; when its factory returns null, the field falls
      // back to the adapter the context has for its type.
      JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
      TypeAdapter2<?> mapped = null;
      if (annotation != null) {
         mapped = this.jsonAdapterFactory.create(this.constructorConstructor, context, fieldType, annotation);
      }

      final boolean jsonAdapterPresent = mapped != null;
      if (mapped == null) mapped = context.getAdapter(fieldType);

      final TypeAdapter2<?> typeAdapter = mapped;
      return new BoundField(name, serialize, deserialize) {
         @SuppressWarnings({"unchecked", "rawtypes"})
         @Override
         public void writeField(JsonWriter2 writer, Object value) throws IOException, IllegalAccessException {
            Object fieldValue = field.get(value);
            // An annotated adapter is used as is; otherwise the context adapter is wrapped,
            // together with the declared field type, in a TypeAdapterRuntimeWrapper built anew on
            // every write.
            TypeAdapter2 t = jsonAdapterPresent ? typeAdapter
                    : new TypeAdapterRuntimeWrapper(context, typeAdapter, fieldType.getType());
            t.write(writer, fieldValue);
         }

         @Override
         public boolean shouldWrite(Object value) throws IllegalAccessException {
            // Alternate names carry serialized false, so only the primary name writes; a field
            // whose value is the same instance as the object being written is skipped as well.
            if (!serialized) return false;
            // skip a field that refers back to the object itself
            return field.get(value) != value;
         }
      };
   }


   @Override
   public final <T> TypeAdapter2<T> create(Gson2 gson, TypeToken2<T> type) {
      final Class<? super T> raw = type.getRawType();

      // Primitive classes such as int.class are not assignable to Object, so the factory declines
      // them with null.
      if (!Object.class.isAssignableFrom(raw)) {
         return null; // it's a primitive!
      }

      ObjectConstructor2<T> constructor = constructorConstructor.get(type);
      return new BoundObjectAdapter<>(constructor, getBoundFields(gson, type, raw));
   }

   public final List<String> getFieldNames(Field f) {
      SerializedName2 annotation = f.getAnnotation(SerializedName2.class);
      // Without SerializedName2 the single name comes from fieldNamingPolicy.
      if (annotation == null) {
         return Collections.singletonList(fieldNamingPolicy.translateName(f));
      }

      String serializedName = annotation.value();
      String[] alternates = annotation.alternate();
      if (alternates.length == 0) {
         return Collections.singletonList(serializedName);
      }

      // The primary value goes first, which getBoundFields relies on because index 0 is the only
      // name that serializes; e.g. value "id" with alternate {"uid"} gives [id, uid].
      List<String> fieldNames = new ArrayList<String>(alternates.length + 1);
      fieldNames.add(serializedName);
      for (String alternate : alternates) {
         fieldNames.add(alternate);
      }
      return fieldNames;
   }

   public final Map<String, BoundField> getBoundFields(Gson2 context, TypeToken2<?> type, Class<?> raw) {
      // LinkedHashMap keeps insertion order, so output lists a class's own fields before its
      // superclasses' fields, each class in the order getDeclaredFields returns them.
      Map<String, BoundField> result = new LinkedHashMap<>();
      // Interfaces have no instance fields to bind, so they yield an empty map and a value is
      // written as an empty object.
      if (raw.isInterface()) {
         return result;
      }

      Type declaredType = type.getType();
      // walk up the class hierarchy
      while (raw != Object.class) {
         Field[] fields = raw.getDeclaredFields();
         for (Field field : fields) {
            boolean serialize = isIncludedField(field, true);
            boolean deserialize = isIncludedField(field, false);
            // Fields excluded in both directions never enter the map.
            if (!serialize && !deserialize) {
               continue;
            }
            excluder.validateField(field);
            // The generic field type is resolved against type, the view of raw at this level of
            // the walk.
            Type fieldType = TypeResolver.resolve(type.getType(), raw, field.getGenericType());
            List<String> fieldNames = getFieldNames(field);
            BoundField previous = null;
            for (int i = 0, size = fieldNames.size(); i < size; ++i) {
               String name = fieldNames.get(i);
               // With names [id, uid], "id" keeps the computed serialize flag and "uid" gets
               // false, so it can only be read.
               if (i != 0) serialize = false; // only serialize the default name
               BoundField boundField = createBoundField(context, field, name, TypeToken2.of(fieldType), serialize, deserialize);
               // put returns any BoundField already under this name, from another field of this
               // class or from a subclass field seen earlier; the first such clash is kept in
               // previous.
               BoundField replaced = result.put(name, boundField);
               if (previous == null) previous = replaced;
            }
            if (previous != null) {
               // Any clash aborts the whole build, so two included fields sharing a JSON name,
               // including a subclass field and a superclass field, are an error, not an override.
               throw new IllegalArgumentException(declaredType
                       + " declares multiple JSON fields named " + previous.name);
            }
         }
         // Moves one level up; the next type is the generic superclass, resolved through
         // TypeResolver against the current type.
         type = TypeToken2.of(
                 TypeResolver.resolve(type.getType(), raw, raw.getGenericSuperclass()));
         raw = type.getRawType();
      }
      return result;
   }

   /**
    * Ties one JSON name to one field; serialized and deserialized record whether that name may be
    * written or read.
    */
   public static abstract class BoundField {
      public final String name;
      public final boolean serialized;
      public final boolean deserialized;

      public BoundField(String name, boolean serialized, boolean deserialized) {
         this.name = name;
         this.serialized = serialized;
         this.deserialized = deserialized;
      }

      public abstract void writeField(JsonWriter2 writer, Object value) throws IOException, IllegalAccessException;

      public abstract boolean shouldWrite(Object value) throws IllegalAccessException;
   }

   public static final class BoundObjectAdapter<T> extends TypeAdapter2<T> {
      public final ObjectConstructor2<T> typeAdapter;
      public final Map<String, BoundField> boundFields;

      public BoundObjectAdapter(ObjectConstructor2<T> constructor, Map<String, BoundField> boundFields) {
         this.typeAdapter = constructor;
         this.boundFields = boundFields;
      }

      @Override
      public final void write(JsonWriter2 out, T value) throws IOException {
         // A null value becomes JSON null without reading any field.
         if (value == null) {
            out.nullValue();
            return;
         }

         out.beginObject();
         try {
            // Walks the map in order and asks shouldWrite first, so alternate names and
            // self-references produce no key at all.
            for (BoundField boundField : boundFields.values()) {
               if (boundField.shouldWrite(value)) {
                  out.name(boundField.name);
                  boundField.writeField(out, value);
               }
            }
         } catch (IllegalAccessException e) {
            // IllegalAccessException is checked and write may throw only IOException, so it is
            // rethrown as AssertionError.
            throw new AssertionError(e);
         }
         out.endObject();
      }
   }

   public final boolean isIncludedField(Field field, boolean serialize) {
      return isIncluded(field, serialize, excludeStrategy);
   }
}
