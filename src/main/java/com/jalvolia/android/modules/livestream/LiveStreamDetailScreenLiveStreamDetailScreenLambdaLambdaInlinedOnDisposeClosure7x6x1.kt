package com.jalvolia.android.modules.livestream

import androidx.compose.runtime.DisposableEffectResult

class LiveStreamDetailScreenLiveStreamDetailScreenLambdaLambdaInlinedOnDisposeClosure7x6x1(
    private val viewModel: LiveStreamViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.clearSelectedLiveStream()
    }
}
