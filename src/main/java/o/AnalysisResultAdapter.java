/*
 * Writes LogEvent.AnalysisResult objects as JSON objects and builds them from JSON objects, using
 * Gson's streaming JsonReader and JsonWriter and treating member names as integer indices rather
 * than literal strings. On output, nameWriter emits each name from an index, and the value is
 * written either directly with JsonWriter.value or by an adapter from
 * adapters.TypeAdapterResolver.adapterFor. On input, fieldNameIndexer turns each name into an
 * index, and a switch assigns the matching field, reading nested, list and boxed values through
 * adapters from the shared Gson. The public read and write methods handle JSON null themselves
 * before handing off to the static helpers.
 */
package o;

import adapters.FieldWriter;
import app.journal.LogEvent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.calnevia.live.api.model.AnalysesRequest;
import com.calnevia.live.api.model.Payload;

import java.io.IOException;
import java.util.List;

/**
 * Extends the raw TypeAdapter, so write takes Object and read returns Object; the typed
 * LogEvent.AnalysisResult exists only through the casts and constructor calls below.
 */
public final class AnalysisResultAdapter extends TypeAdapter
        implements GeneratedAdapter {

    /**
     * Shared Gson used in both directions: it is passed to the resolver when writing and asked for
     * nested, list and boxed adapters when reading.
     */
    private Gson gson;
    /**
     * Maps each incoming member name to the integer index that the read switch tests; only the
     * read path uses it.
     */
    private FieldNameIndexer fieldNameIndexer;
    /**
     * Writes member names given as indices into the name table; only the write path uses it.
     */
    private FieldWriter nameWriter;

    /**
     * Stores the collaborators as given; the static helpers receive them as arguments rather than
     * reading the fields.
     */
    public AnalysisResultAdapter(Gson gson, FieldNameIndexer indexer, FieldWriter nameWriter) {
        this.gson = gson;
        this.fieldNameIndexer = indexer;
        this.nameWriter = nameWriter;
    }

    /**
     * A null value becomes a JSON null. Any other value is cast to LogEvent.AnalysisResult, so
     * passing another type throws ClassCastException before anything reaches the writer.
     */
    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            AnalysisResultAdapter.write(gson, nameWriter, out, (LogEvent.AnalysisResult) value);
        }
    }

    // Field names are written and read by their index in the shared name table.
    private static void write(Gson gson, FieldWriter nameWriter, JsonWriter out,
                              LogEvent.AnalysisResult value) throws IOException {
        // Opens the object. Each block below writes one name through nameWriter with its table
        // index and then that member's value, and endObject closes the object after the last
        // block.
        out.beginObject();
        if (value != (Object) value.tags) {
            nameWriter.writeFieldName(out, 3);
            // String lists are resolved with a StringListToken, so the element type List<String>
            // travels with the request instead of the raw List class.
            adapters.TypeAdapterResolver.adapterFor(gson, new StringListToken(), value.tags).write(out,
                    value.tags);
        }
        if (value != (Object) value.id) {
            nameWriter.writeFieldName(out, 74);
            // Plain string members are written with JsonWriter.value, which emits a JSON null when
            // the string is null.
            out.value(value.id);
        }
        if (value != (Object) value.stats) {
            nameWriter.writeFieldName(out, 12);
            adapters.TypeAdapterResolver.adapterFor(gson, LogEvent.AnalysisResult.FaceStats.class, value.stats).write(out, value.stats);
        }
        if (value != (Object) value.timestamp) {
            nameWriter.writeFieldName(out, 32);
            out.value(value.timestamp);
        }
        if (value != (Object) value.status) {
            nameWriter.writeFieldName(out, 4);
            out.value(value.status);
        }
        if (value != (Object) value.valid) {
            nameWriter.writeFieldName(out, 11);
            out.value(value.valid);
        }
        if (value != (Object) value.payload) {
            nameWriter.writeFieldName(out, 5);
            adapters.TypeAdapterResolver.adapterFor(gson, Payload.class, value.payload).write(out, value.payload);
        }
        if (value != (Object) value.request) {
            nameWriter.writeFieldName(out, 100);
            adapters.TypeAdapterResolver.adapterFor(gson, AnalysesRequest.class, value.request).write(out, value.request);
        }
        if (value != (Object) value.version) {
            nameWriter.writeFieldName(out, 90);
            out.value(value.version);
        }
        if (value != (Object) value.notes) {
            nameWriter.writeFieldName(out, 41);
            adapters.TypeAdapterResolver.adapterFor(gson, new StringListToken(), value.notes).write(out, value.notes);
        }
        if (value != (Object) value.item) {
            nameWriter.writeFieldName(out, 59);
            adapters.TypeAdapterResolver.adapterFor(gson, LogEvent.AnalysisResult.AnalyseItem.class, value.item).write(out, value.item);
        }
        if (value != (Object) value.labels) {
            nameWriter.writeFieldName(out, 88);
            adapters.TypeAdapterResolver.adapterFor(gson, new StringListToken(), value.labels).write(out, value.labels);
        }
        if (value != (Object) value.count) {
            nameWriter.writeFieldName(out, 20);
            // count and score use the boxed Integer and Float types, matching the read side, where
            // both can be set to null.
            adapters.TypeAdapterResolver.adapterFor(gson, Integer.class, value.count).write(out, value.count);
        }
        if (value != (Object) value.mode) {
            nameWriter.writeFieldName(out, 62);
            out.value(value.mode);
        }
        if (value != (Object) value.source) {
            nameWriter.writeFieldName(out, 54);
            out.value(value.source);
        }
        if (value != (Object) value.extras) {
            nameWriter.writeFieldName(out, 58);
            // extras is a Gson JsonObject tree, so it is written through the JsonObject adapter as
            // it stands, without mapping to a model class.
            adapters.TypeAdapterResolver.adapterFor(gson, JsonObject.class, value.extras).write(out, value.extras);
        }
        if (value != (Object) value.extra) {
            nameWriter.writeFieldName(out, 35);
            // extra and details are declared as Object, so the adapter is requested for
            // Object.class together with the value itself.
            adapters.TypeAdapterResolver.adapterFor(gson, Object.class, value.extra).write(out, value.extra);
        }
        if (value != (Object) value.title) {
            nameWriter.writeFieldName(out, 98);
            out.value(value.title);
        }
        if (value != (Object) value.details) {
            nameWriter.writeFieldName(out, 125);
            adapters.TypeAdapterResolver.adapterFor(gson, Object.class, value.details).write(out, value.details);
        }
        if (value != (Object) value.error) {
            nameWriter.writeFieldName(out, 122);
            adapters.TypeAdapterResolver.adapterFor(gson, LogEvent.AnalysisResult.ErrorDetails.class, value.error).write(out, value.error);
        }
        if (value != (Object) value.score) {
            nameWriter.writeFieldName(out, 23);
            adapters.TypeAdapterResolver.adapterFor(gson, Float.class, value.score).write(out, value.score);
        }
        if (value != (Object) value.box) {
            nameWriter.writeFieldName(out, 114);
            adapters.TypeAdapterResolver.adapterFor(gson, LogEvent.AnalysisResult.FaceBox.class, value.box).write(out, value.box);
        }
        if (value != (Object) value.kind) {
            nameWriter.writeFieldName(out, 2);
            out.value(value.kind);
        }
        if (value != (Object) value.token) {
            nameWriter.writeFieldName(out, 117);
            out.value(value.token);
        }
        out.endObject();
    }

    /**
     * A JSON null is consumed with skipValue and yields null, which leaves the reader on the
     * following token. Otherwise a fresh LogEvent.AnalysisResult is filled, so no field carries
     * over from an earlier call.
     */
    @Override
    public final Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
            return null;
        }

        LogEvent.AnalysisResult instance = new LogEvent.AnalysisResult();
        return read(gson, fieldNameIndexer, reader, instance);
    }

    /**
     * Fills result in place and returns the same instance. Members that never appear keep whatever
     * the no-arg constructor set, and a name that appears twice leaves its later value.
     */
    private static LogEvent.AnalysisResult read(Gson gson, FieldNameIndexer indexer,
                                                     JsonReader reader, LogEvent.AnalysisResult result) throws IOException {
        reader.beginObject();

        while (reader.hasNext()) {
            // readFieldIndex consumes the name token, so the peek below sees that member's value;
            // the returned index selects the case.
            int index = indexer.readFieldIndex(reader);

            // The value is only peeked here. Null branches assign null without consuming the NULL
            // token, and the nextNull call after the switch reads it.
            boolean hasValue = reader.peek() != JsonToken.NULL;

            switch (index) {
                case 0: {
                    if (hasValue) {
                        // The cast is unchecked: the adapter for StringListToken yields a List
                        // whose elements Gson reads as strings.
                        result.tags = (List<String>) gson.getAdapter(new StringListToken())
                                .read(reader);
                    } else {
                        result.tags = null;
                    }
                    break;
                }
                // Example: index 20 followed by JSON true sets id to "true", and index 20 followed
                // by null sets id to null, after which nextNull consumes that null.
                case 20: {
                    if (hasValue) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            // String members accept any non-boolean token through nextString,
                            // which returns a JSON number as its text; a boolean is turned into
                            // "true" or "false". An object or array makes nextString throw
                            // IllegalStateException.
                            result.id = reader.nextString();
                        } else {
                            result.id = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        result.id = null;
                    }
                    break;
                }
                case 101: {
                    if (hasValue) {
                        result.stats = gson.getAdapter(LogEvent.AnalysisResult.FaceStats.class).read(reader);
                    } else {
                        result.stats = null;
                    }
                    break;
                }
                case 45: {
                    if (hasValue) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            result.timestamp = reader.nextString();
                        } else {
                            result.timestamp = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        result.timestamp = null;
                    }
                    break;
                }
                case 92: {
                    if (hasValue) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            result.status = reader.nextString();
                        } else {
                            result.status = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        result.status = null;
                    }
                    break;
                }
                case 103: {
                    if (hasValue) {
                        // valid, count and score go through Gson's boxed Boolean, Integer and
                        // Float adapters, so a field can hold null as well as a value.
                        result.valid = gson.getAdapter(Boolean.class).read(reader);
                    } else {
                        result.valid = null;
                    }
                    break;
                }
                case 125: {
                    if (hasValue) {
                        result.payload = gson.getAdapter(Payload.class).read(reader);
                    } else {
                        result.payload = null;
                    }
                    break;
                }
                case 111: {
                    if (hasValue) {
                        result.request = gson.getAdapter(AnalysesRequest.class).read(reader);
                    } else {
                        result.request = null;
                    }
                    break;
                }
                case 63: {
                    if (hasValue) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            result.version = reader.nextString();
                        } else {
                            result.version = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        result.version = null;
                    }
                    break;
                }
                case 96: {
                    if (hasValue) {
                        result.notes = (List<String>) gson.getAdapter(new StringListToken())
                                .read(reader);
                    } else {
                        result.notes = null;
                    }
                    break;
                }
                case 47: {
                    if (hasValue) {
                        result.item = gson.getAdapter(LogEvent.AnalysisResult.AnalyseItem.class).read(reader);
                    } else {
                        result.item = null;
                    }
                    break;
                }
                case 43: {
                    if (hasValue) {
                        result.labels = (List<String>) gson.getAdapter(new StringListToken())
                                .read(reader);
                    } else {
                        result.labels = null;
                    }
                    break;
                }
                case 61: {
                    if (hasValue) {
                        result.count = gson.getAdapter(Integer.class).read(reader);
                    } else {
                        result.count = null;
                    }
                    break;
                }
                case 85: {
                    if (hasValue) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            result.mode = reader.nextString();
                        } else {
                            result.mode = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        result.mode = null;
                    }
                    break;
                }
                case 121: {
                    if (hasValue) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            result.source = reader.nextString();
                        } else {
                            result.source = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        result.source = null;
                    }
                    break;
                }
                case 104: {
                    if (hasValue) {
                        // extras is kept as a raw JsonObject tree; a JSON value that is not an
                        // object makes this adapter throw.
                        result.extras = gson.getAdapter(JsonObject.class).read(reader);
                    } else {
                        result.extras = null;
                    }
                    break;
                }
                case 122: {
                    if (hasValue) {
                        // extra and details use Gson's Object adapter, which builds plain maps,
                        // lists, strings, numbers and booleans rather than model classes.
                        result.extra = (Object) gson.getAdapter(Object.class).read(reader);
                    } else {
                        result.extra = null;
                    }
                    break;
                }
                case 25: {
                    if (hasValue) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            result.title = reader.nextString();
                        } else {
                            result.title = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        result.title = null;
                    }
                    break;
                }
                case 15: {
                    if (hasValue) {
                        result.details = (Object) gson.getAdapter(Object.class).read(reader);
                    } else {
                        result.details = null;
                    }
                    break;
                }
                case 6: {
                    if (hasValue) {
                        result.error = gson.getAdapter(LogEvent.AnalysisResult.ErrorDetails.class).read(reader);
                    } else {
                        result.error = null;
                    }
                    break;
                }
                case 46: {
                    if (hasValue) {
                        result.score = gson.getAdapter(Float.class).read(reader);
                    } else {
                        result.score = null;
                    }
                    break;
                }
                case 113: {
                    if (hasValue) {
                        result.box = gson.getAdapter(LogEvent.AnalysisResult.FaceBox.class).read(reader);
                    } else {
                        result.box = null;
                    }
                    break;
                }
                case 82: {
                    if (hasValue) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            result.kind = reader.nextString();
                        } else {
                            result.kind = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        result.kind = null;
                    }
                    break;
                }
                case 4: {
                    if (hasValue) {
                        if (reader.peek() != JsonToken.BOOLEAN) {
                            result.token = reader.nextString();
                        } else {
                            result.token = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        result.token = null;
                    }
                    break;
                }
                // Unknown indices skip the whole value, null or not, and continue past the
                // nextNull step, because skipValue has already consumed any NULL token.
                default:
                    reader.skipValue();
                    continue;
            }

            // Consumes the NULL token that each null branch left unread; without it, the next
            // readFieldIndex would meet a value where it expects a name.
            if (!hasValue) {
                reader.nextNull();
            }
        }

        // endObject succeeds because each case, and the skipValue in default, consumes exactly one
        // value per member.
        reader.endObject();
        return result;
    }
}
