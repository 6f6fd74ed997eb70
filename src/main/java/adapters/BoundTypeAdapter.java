package adapters;

/**
 * TypeAdapterResolver treats these like reflective adapters when it picks a declared-type adapter.
 */
public interface BoundTypeAdapter { // marks the field-by-field adapters in this package

}
