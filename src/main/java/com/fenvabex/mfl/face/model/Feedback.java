package com.fenvabex.mfl.face.model;

/**
 * The feedback object includes feedback information from processes that can contain errors, and poses parameters. The fields contained in the feedback object are as follows.
 *
 */
public class Feedback {
    /**
     * The result of the best face isolation process.
     */
    public BestFaceIsolationState bestFaceIsolationState;

    /**
     * The result of the liveness check process.
     */
    public LivenessCheckState livenessCheckState;

    /**
     * The messages that communicate the processing state of the best face isolation and liveness process collectively.
     */
    public FeedbackMessage[] feedbackMessage;

    /**
     * The face pose parameters.
     */
    public Pose facePose;

    /**
     * The phone pose parameters.
     */
    public Pose phonePose;

    /**
     * Creates a new instance of a feedback builder.
     *
     * @return a feedback builder instance
     */
    public static FeedbackBuilder newFeedback() {
        return new FeedbackBuilder();
    }

    /**
     * The constructor is private, so instances come only from FeedbackBuilder.build().
     */
    private Feedback(FeedbackBuilder feedbackBuilder) {
        // Only livenessCheckState is taken from the builder. The other four getters return null,
        // so those public fields start null on every built Feedback.
        livenessCheckState = FeedbackBuilder.getLivenessCheckState(feedbackBuilder);
        bestFaceIsolationState = FeedbackBuilder.getBestFaceIsolationState(feedbackBuilder);
        facePose = FeedbackBuilder.getFacePose(feedbackBuilder);
        phonePose = FeedbackBuilder.getPhonePose(feedbackBuilder);
        feedbackMessage = FeedbackBuilder.getFeedbackMessage(feedbackBuilder);
    }

    /**
     * FeedbackBuilder object that can be used to build up instances of the feedback object
     *
     */
    public static final class FeedbackBuilder {

        /**
         * This is the builder's only settable state. It is a public field with no setter, assigned
         * directly before build().
         */
        public LivenessCheckState livenessCheckState;

        /**
         * Empty constructor
         */
        public FeedbackBuilder() {
            super();
        }

        /**
         * Getter for a configured builder's livenessCheckState
         *
         * @param feedbackBuilder the feedback builder
         * @return the liveness check state
         */
        public static LivenessCheckState getLivenessCheckState(FeedbackBuilder feedbackBuilder) {
            // A null builder throws a NullPointerException here, unlike the getters below, which
            // ignore their argument.
            return feedbackBuilder.livenessCheckState;
        }

        /**
         * Getter for a configured builder's bestFaceIsolationState; always null.
         *
         * @param feedbackBuilder the feedback builder
         * @return the best face isolation state
         */
        public static BestFaceIsolationState getBestFaceIsolationState(FeedbackBuilder feedbackBuilder) {
            return null;
        }

        /**
         * Getter for a configured builder's facePose; always null.
         *
         * @param feedbackBuilder the feedback builder
         * @return the face pose
         */
        public static Pose getFacePose(FeedbackBuilder feedbackBuilder) {
            return null;
        }

        /**
         * Getter for a configured builder's phonePose; always null.
         *
         * @param feedbackBuilder the feedback builder
         * @return the phone pose
         */
        public static Pose getPhonePose(FeedbackBuilder feedbackBuilder) {
            return null;
        }

        /**
         * Getter for a configured builder's feedbackMessage; always null.
         *
         * @param feedbackBuilder the feedback builder
         * @return the feedback messages
         */
        public static FeedbackMessage[] getFeedbackMessage(FeedbackBuilder feedbackBuilder) {
            return null;
        }

        /**
         * Builds a new instance of the feedback object.
         *
         * @return a new instance of the feedback object.
         */
        public final Feedback build() {
            // Each call makes a new Feedback holding the builder's current state reference.
            // Reassigning the builder's field afterwards does not affect feedback already built.
            Feedback feedback = new Feedback(this);
            return feedback;
        }
    }
}
