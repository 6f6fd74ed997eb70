/*
 * When invoked as a no-argument function, scrolls the log screen's scroll view to its bottom.
 */
package com.calnevia.live.screens

import android.view.View
import com.calnevia.live.databinding.ActivityLogBinding

private class ScrollToBottom(private val binding: ActivityLogBinding) : () -> Unit {
    override operator fun invoke() {
        binding.scrollView.fullScroll(View.FOCUS_DOWN)
    }
}
