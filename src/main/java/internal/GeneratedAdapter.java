package internal;

/**
 * Marks the field-by-field gson adapters of this package; it is the marker adapters.TypeAdapterResolver
 * knows (BoundTypeAdapter), so the resolver treats them as it treats reflective adapters.
 */
public interface GeneratedAdapter extends adapters.BoundTypeAdapter {
}
