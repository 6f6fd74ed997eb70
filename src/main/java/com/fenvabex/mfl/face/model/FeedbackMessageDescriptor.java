package com.fenvabex.mfl.face.model;

/**
 * A feedback message with its level: OK is neutral, every other message is a warning (the frame
 * shows the neutral or the warning colour of SDK).
 */
public class FeedbackMessageDescriptor {
    public final FeedbackMessage feedbackMessage;
    public final boolean warning;

    public FeedbackMessageDescriptor(FeedbackMessage feedbackMessage, boolean warning) {
        this.feedbackMessage = feedbackMessage;
        this.warning = warning;
    }

    /**
     * One descriptor for each feedback message, in declaration order.
     */
    public static FeedbackMessageDescriptor[] getFeedbackMessageDescriptor() {
        FeedbackMessage[] messages = FeedbackMessage.values();
        FeedbackMessageDescriptor[] descriptors = new FeedbackMessageDescriptor[messages.length];
        for (int i = 0; i < messages.length; i++) {
            descriptors[i] = new FeedbackMessageDescriptor(messages[i], messages[i] != FeedbackMessage.OK);
        }
        return descriptors;
    }
}
