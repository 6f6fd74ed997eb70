/*
 * Invoking it as a plain function scrolls the bound log view to its bottom.
 */
package app.capture2

import android.view.View
import com.calnevia.live.databinding.ActivityLogBinding

internal class LogScrollToBottom(private val binding: ActivityLogBinding) : () -> Unit {
    override fun invoke() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN)
    }
}
