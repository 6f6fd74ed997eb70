/*
 * Maps each liveness challenge to the action object that runs it. createStep receives the view and
 * session info and builds the matching LivenessAction for the constant it is called on, so callers
 * turn a list of challenges into steps one by one.
 */
package app.capture.model

import app.live.selfie.action.BlankFaceAction
import app.live.selfie.action.EyesOpenAction
import app.live.selfie.action.LivenessAction
import app.live.selfie.action.OneShotAction
import app.live.selfie.action.ScanAction
import app.live.selfie.action.SmileAction
import app.live.selfie.action.head.HeadDownAction
import app.live.selfie.action.head.HeadLeftAction
import app.live.selfie.action.head.HeadRightAction
import app.live.selfie.action.head.HeadUpAction
import app.liveness.challenge.zoom.ZoomInChallenge
import app.liveness.challenge.zoom.ZoomOutChallenge

public enum class Challenge {
    Smile, ZoomIn, ZoomOut, EyeBlink,
    HeadUp, HeadDown, HeadLeft, HeadRight,
    Scan, Blank, OneShot;

    public fun createStep(
        view: LivenessAction.ActionView,
        sessionInfo: LivenessAction.SessionInfo
    ): LivenessAction {
        // Because the when is used as a value over an enum, it must cover every constant, so
        // adding a Challenge constant fails to compile until it gets a branch here.
        val step = when (this) {
            Scan -> ScanAction(view, sessionInfo)
            Smile -> SmileAction(view, sessionInfo)
            // ZoomIn and ZoomOut build challenge classes, not action classes, but they still have
            // to be LivenessAction subtypes to be stored in step.
            ZoomIn -> ZoomInChallenge(view, sessionInfo)
            ZoomOut -> ZoomOutChallenge(view, sessionInfo)
            HeadUp -> HeadUpAction(view, sessionInfo)
            HeadDown -> HeadDownAction(view, sessionInfo)
            HeadLeft -> HeadLeftAction(view, sessionInfo)
            HeadRight -> HeadRightAction(view, sessionInfo)
            Blank -> BlankFaceAction(view, sessionInfo)
            // EyeBlink is served by EyesOpenAction.
            EyeBlink -> EyesOpenAction(view, sessionInfo)
            OneShot -> OneShotAction(view, sessionInfo)
        }
        return step
    }
}
