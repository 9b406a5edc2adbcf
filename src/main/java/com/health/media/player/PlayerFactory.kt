package com.health.media.player

import android.content.Context
import com.health.media.PlayerConstants
import com.health.media.player.exo.ExoPlayer
import com.health.media.player.ijk.IjkPlayer
import com.health.media.player.mdp.MdpPlayer

object PlayerFactory : IPlayerProvider {
    override fun createPlayer(type: Int, context: Context?): IBasePlayer {
        // The Ijk types ignore the context. Any other value, including unknown codes, falls
        // back to ExoPlayer.
        return when (type) {
            PlayerConstants.PlayerType.CREATE_PLAYER_TYPE_IJK -> IjkPlayer().createPlayer(null)
            PlayerConstants.PlayerType.CREATE_PLAYER_TYPE_IJK_SOFT -> IjkPlayer().createSoftPlayer(null)
            PlayerConstants.PlayerType.CREATE_PLAYER_TYPE_MDP -> MdpPlayer().createPlayer(context)
            else -> ExoPlayer().createPlayer(context)
        }
    }
}
