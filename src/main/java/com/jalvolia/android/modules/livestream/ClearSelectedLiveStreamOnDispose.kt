/*
 * Disposable effect result that clears the view model's selected live stream when its effect is
 * disposed.
 */
package com.jalvolia.android.modules.livestream

import androidx.compose.runtime.DisposableEffectResult

class ClearSelectedLiveStreamOnDispose(
    private val viewModel: LiveStreamViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.clearSelectedLiveStream()
    }
}
