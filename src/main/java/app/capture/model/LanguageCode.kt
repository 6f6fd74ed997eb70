package app.capture.model

import java.util.Locale

/**
 * A language the liveness screen can be shown in.
 */
public enum class LanguageCode {
    EN;

    public fun toLocale(): Locale = Locale(name.lowercase(Locale.ROOT))
}
