/*
 * Serialises Configuration, a string list, five string fields and four int counts, to a JSON
 * object and parses it back. write emits keys by FieldWriter code in a fixed order and always
 * includes the four counts, since an int has no null. read loops over the keys and uses
 * FieldNameIndexer codes to pick the target field, accepting the keys in any order. Strings also
 * take booleans and numbers as text, counts must be exact ints, and a JSON null clears a string or
 * the list but leaves a count untouched.
 */
package o;

import adapters.FieldWriter;
import com.fenvabex.mfl.face.model.Configuration;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public final class ConfigurationAdapter extends TypeAdapter implements AdapterMarker {
    private Gson gson;

    private FieldNameIndexer indexer;

    private FieldWriter fieldWriter;

    public ConfigurationAdapter(Gson gson2, FieldNameIndexer indexer2, FieldWriter fieldWriter2) {
        this.gson = gson2;
        this.indexer = indexer2;
        this.fieldWriter = fieldWriter2;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        Configuration value = (Configuration) obj;
        Gson gson2 = this.gson;
        FieldWriter fieldWriter2 = this.fieldWriter;
        jsonWriter.beginObject();
        // Reference check against the owner object, so every field is written, nulls included
        if ((Object) value != value.bundleIds) {
            fieldWriter2.writeFieldName(jsonWriter, 69);
            // The list adapter comes from TypeAdapterResolver with the current bundleIds value,
            // while read builds its adapter from gson.getAdapter with a new StringListToken.
            TypeAdapter listAdapter = adapters.TypeAdapterResolver.adapterFor(gson2, new StringListToken(), value.bundleIds);
            List<String> list = value.bundleIds;
            listAdapter.write(jsonWriter, list);
        }
        // The counts are boxed with Integer.valueOf and written as JSON numbers with no presence
        // check, so all four keys appear even when their values are zero.
        fieldWriter2.writeFieldName(jsonWriter, 56);
        jsonWriter.value(Integer.valueOf(value.imageMaxCount));
        fieldWriter2.writeFieldName(jsonWriter, 9);
        jsonWriter.value(Integer.valueOf(value.imageMinCount));
        // JsonWriter.value(String) writes a JSON null literal for a null string, so a missing date
        // or URL still produces its key.
        if ((Object) value != value.licenseUpdatedOn) {
            fieldWriter2.writeFieldName(jsonWriter, 36);
            jsonWriter.value(value.licenseUpdatedOn);
        }
        if ((Object) value != value.licenseUrl) {
            fieldWriter2.writeFieldName(jsonWriter, 108);
            jsonWriter.value(value.licenseUrl);
        }
        if ((Object) value != value.namespace) {
            fieldWriter2.writeFieldName(jsonWriter, 52);
            jsonWriter.value(value.namespace);
        }
        if ((Object) value != value.status) {
            fieldWriter2.writeFieldName(jsonWriter, 120);
            jsonWriter.value(value.status);
        }
        if ((Object) value != value.updatedOn) {
            fieldWriter2.writeFieldName(jsonWriter, 83);
            jsonWriter.value(value.updatedOn);
        }
        // These statements fix the key order of the output; read does not depend on that order.
        fieldWriter2.writeFieldName(jsonWriter, 106);
        jsonWriter.value(Integer.valueOf(value.videoMaxCount));
        fieldWriter2.writeFieldName(jsonWriter, 6);
        jsonWriter.value(Integer.valueOf(value.videoMinCount));
        jsonWriter.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // A top-level JSON null returns null, not an empty Configuration.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        Configuration configuration = new Configuration();
        Gson gson2 = this.gson;
        FieldNameIndexer fieldNameIndexer = this.indexer;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // Each key maps to one code. For example, code 7 selects bundleIds here, while write
            // names that field with 69, so the two numberings are separate.
            int readFieldIndex = fieldNameIndexer.readFieldIndex(jsonReader);
            // Every branch uses this flag, but the count branches only consume a null and assign
            // nothing, unlike the string and list branches.
            boolean z = jsonReader.peek() != JsonToken.NULL;
            if (readFieldIndex != 7) {
                if (readFieldIndex != 17) {
                    if (readFieldIndex != 55) {
                        if (readFieldIndex != 60) {
                            if (readFieldIndex != 64) {
                                if (readFieldIndex != 77) {
                                    if (readFieldIndex != 80) {
                                        if (readFieldIndex != 123) {
                                            if (readFieldIndex != 118) {
                                                if (readFieldIndex != 119) {
                                                    // Unrecognised keys are skipped together with their
                                                    // values, so extra input fields do not stop the
                                                    // parse.
                                                    jsonReader.skipValue();
                                                } else if (z) {
                                                    // A boolean becomes "true" or "false" and a number
                                                    // becomes its text, so 1700 is stored as "1700". An
                                                    // object or array here makes nextString throw
                                                    // IllegalStateException.
                                                    configuration.licenseUpdatedOn = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                                                } else {
                                                    configuration.licenseUpdatedOn = null;
                                                    jsonReader.nextNull();
                                                }
                                            } else if (z) {
                                                try {
                                                    // nextInt also accepts a quoted number, so "12"
                                                    // gives 12. A value like 12.5, or one beyond int
                                                    // range, raises NumberFormatException, which is
                                                    // rethrown as JsonSyntaxException so callers see
                                                    // Gson's usual parse error.
                                                    configuration.videoMaxCount = jsonReader.nextInt();
                                                } catch (NumberFormatException e) {
                                                    throw new JsonSyntaxException(e);
                                                }
                                            } else {
                                                // On null the count keeps the value the new
                                                // Configuration already had, since an int cannot
                                                // hold null.
                                                jsonReader.nextNull();
                                            }
                                        } else if (z) {
                                            try {
                                                configuration.videoMinCount = jsonReader.nextInt();
                                            } catch (NumberFormatException e2) {
                                                throw new JsonSyntaxException(e2);
                                            }
                                        } else {
                                            jsonReader.nextNull();
                                        }
                                    } else if (z) {
                                        try {
                                            configuration.imageMaxCount = jsonReader.nextInt();
                                        } catch (NumberFormatException e3) {
                                            throw new JsonSyntaxException(e3);
                                        }
                                    } else {
                                        jsonReader.nextNull();
                                    }
                                } else if (z) {
                                    configuration.licenseUrl = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                                } else {
                                    configuration.licenseUrl = null;
                                    jsonReader.nextNull();
                                }
                            } else if (z) {
                                configuration.namespace = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                            } else {
                                configuration.namespace = null;
                                jsonReader.nextNull();
                            }
                        } else if (z) {
                            configuration.updatedOn = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                        } else {
                            configuration.updatedOn = null;
                            jsonReader.nextNull();
                        }
                    } else if (z) {
                        configuration.status = jsonReader.peek() != JsonToken.BOOLEAN ? jsonReader.nextString() : Boolean.toString(jsonReader.nextBoolean());
                    } else {
                        configuration.status = null;
                        jsonReader.nextNull();
                    }
                } else if (z) {
                    try {
                        configuration.imageMinCount = jsonReader.nextInt();
                    } catch (NumberFormatException e4) {
                        throw new JsonSyntaxException(e4);
                    }
                } else {
                    jsonReader.nextNull();
                }
            } else if (z) {
                // A repeated bundleIds key replaces the list read earlier; the items are not
                // merged.
                configuration.bundleIds = (List) gson2.getAdapter(new StringListToken()).read(jsonReader);
            } else {
                configuration.bundleIds = null;
                jsonReader.nextNull();
            }
        }
        jsonReader.endObject();
        // Fields whose keys never appeared keep the values set by the Configuration constructor.
        return configuration;
    }
}
