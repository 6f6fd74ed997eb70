package adapters;

import com.fenvabex.mfl.face.model.Image;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing keeps List<Image> in the generic superclass, where TypeToken reads it.
 */
public final class ImageListTypeToken extends TypeToken<List<Image>> { // type token for List<Image>

}
