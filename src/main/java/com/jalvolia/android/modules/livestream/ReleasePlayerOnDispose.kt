/*
 * Disposable effect result whose dispose releases the wrapped ExoPlayer, after which that player
 * instance cannot be used again.
 */
package com.jalvolia.android.modules.livestream

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.exoplayer2.ExoPlayer

class ReleasePlayerOnDispose(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
