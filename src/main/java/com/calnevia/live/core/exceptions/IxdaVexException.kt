package com.calnevia.live.core.exceptions

class IxdaVexException(
    override val message: String? = null,
    override val cause: Throwable? = null,
    val apiErrorCode: Int? = null,
    val request: String? = null,
    val type: Type? = null,
) : Exception(message, cause) {

    /**
     * Copies the wrapped exception's message and keeps that exception as the cause.
     */
    constructor(exception: Exception) : this(
        message = exception.message,
        cause = exception
    )

    enum class Type {
        DEVICE,
        FORMAT,
        API
    }

    /**
     * The plain toString leaves out the type. Use toString(true) to include it.
     */
    override fun toString(): String = toString(false)

    /**
     * Produces the string result of the [IxdaVexException] object with the needed level
     *
     * @param detailed - if true then the produced [String] will contain the exception
     * type field, if false - it will not
     */
    fun toString(detailed: Boolean): String {
        // Sections are added in this order: type, request, error code, then message. If every
        // field is null, the result is an empty string.
        val detailedMessageBuilder = StringBuilder()

        if (detailed) {
            type?.let {
                detailedMessageBuilder
                    .append(it.name)
                    .append("\n\n")
            }
        }

        request?.let {
            detailedMessageBuilder
                .append(it)
                .append("\n\n")
        }

        apiErrorCode?.let {
            detailedMessageBuilder.append("error code $it")
                .append("\n")
        }

        // Uses the cause's message when no message was given.
        val errorMessage = message ?: cause?.message

        errorMessage?.let {
            detailedMessageBuilder
                .append(it)
                .append("\n")
        }

        return detailedMessageBuilder.toString()
    }

}
