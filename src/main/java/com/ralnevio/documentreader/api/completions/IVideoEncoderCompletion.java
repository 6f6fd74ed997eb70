/*
 * Single-method callback handing over a recorded video File with its session id.
 */
package com.ralnevio.documentreader.api.completions;

import java.io.File;

public interface IVideoEncoderCompletion {
    void onVideoRecorded(String sessionId, File video);
}
