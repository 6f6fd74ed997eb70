/*
 * Exception whose message names the file of a media missing from a request's media list.
 */
package app.sdk.exception

import com.calnevia.live.core.model.IxdaVexAbstractMedia

class NoSuchMediaException(media: IxdaVexAbstractMedia) : RuntimeException(
    "No such media ${media.mediaFile.name} in request's medias"
)
