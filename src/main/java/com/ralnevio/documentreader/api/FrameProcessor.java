package com.ralnevio.documentreader.api;

/**
 * The scanner's frame state: which frames are held for recognition and the UV/white/IR sequence,
 * and the flags that gate sending frames to the core.
 */
class FrameProcessor {
    /** true while no recognition runs, so the next frame may start one */
    boolean recognitionTaskFinishedWithoutFrame = true;
    /** the focus and motion checks drop frames; off during the UV/IR sequence */
    boolean isFramesValidation = true;
    /** false once a captured picture is on its way, so frames stop going to the core */
    boolean isSendFramesToCore = true;
    boolean isSkipFrames;
    boolean isProcessingSerialImages;
    boolean mIsImgCapture;
    boolean isReadyDetectUvL1Image;
    boolean isReadyDetectUvL2Image;
    boolean isReadyDetectWhiteL2Image;
    int mSkippedFrames;

    ImageData mLastReceivedFrame;
    ImageData mInProcessFrame;
    ImageData mWhiteL1Image;
    ImageData mWhiteL2Image;
    ImageData mUvL1Image;
    ImageData mUvL2Image;
    ImageData mIrFImage;
    ImageData mIrLImage;
    ImageData mIrRImage;
}
