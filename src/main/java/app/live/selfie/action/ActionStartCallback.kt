/*
 * A no-argument callback that hands its action to LivenessAction.pollProgress.
 */
package app.live.selfie.action

private class ActionStartCallback(val action: LivenessAction) : () -> Unit {
    override fun invoke() {
        LivenessAction.pollProgress(action)
    }
}
