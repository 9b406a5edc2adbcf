package com.health.media.player

import android.content.Context
import com.health.media.player.exo.ExoPlayer
import com.health.media.player.ijk.IjkPlayer
import com.health.media.player.mdp.MdpPlayer

object PlayerFactory : IPlayerProvider {
    override fun createPlayer(type: Int, context: Context?): IBasePlayer {
        // Types 1000 and 1001 ignore the context. Any other value, including unknown codes, falls
        // back to ExoPlayer.
        return when (type) {
            1000 -> IjkPlayer().createPlayer(null)
            1001 -> IjkPlayer().createSoftPlayer(null)
            3000 -> MdpPlayer().createPlayer(context)
            else -> ExoPlayer().createPlayer(context)
        }
    }
}
