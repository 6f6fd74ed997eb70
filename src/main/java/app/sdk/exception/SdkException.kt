package app.sdk.exception

/**
 * Error returns by the SDK.
 * An instance of this class is provided to [app.liveness.session.ResultCallback.onError].
 */
@Suppress("DEPRECATION")
class SdkException internal constructor(
    override val message: String? = null,
    override val cause: Throwable? = null,

    /**
     * Error code, if any.
     */
    val code: Int? = null,

    /**
     * Human readable description of the error.
     */
    val description: String? = null,

    /**
     * Kind of the error. Can be one of:
     * [ErrorType.DEVICE]
     * [ErrorType.FORMAT]
     * [ErrorType.API]
     */
    val type: ErrorType? = null,
) : java.lang.Exception(message, cause) {
    /**
     * Kind of the error.
     */
    enum class ErrorType {
        DEVICE,

        FORMAT,

        API
    }

    /**
     * Parts are appended in a fixed order: description, code, then the message or, failing that,
     * the cause's message. For example, description "Bad", code 404 and a cause message "x" give
     * "Bad\n\nerror code 404\nx\n". If all are null, the result is an empty string.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        description?.let {
            builder.append(it)
            builder.append("\n\n")
        }
        code?.let {
            builder.append("error code ")
            builder.append(it)
            builder.append("\n")
        }
        (message ?: cause?.message)?.let {
            builder.append(it)
            builder.append("\n")
        }
        return builder.toString()
    }
}
