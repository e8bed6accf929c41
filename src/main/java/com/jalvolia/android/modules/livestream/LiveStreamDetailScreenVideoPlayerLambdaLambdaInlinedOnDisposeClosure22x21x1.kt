package com.jalvolia.android.modules.livestream

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.exoplayer2.ExoPlayer

class LiveStreamDetailScreenVideoPlayerLambdaLambdaInlinedOnDisposeClosure22x21x1(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
