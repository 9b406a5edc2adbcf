package com.health.videoplay.ui

/**
 * Contravariant in both parameters like the player listener; data may be omitted and then arrives
 * as null.
 */
interface ISingleCallback<in T, in V> {
    /**
     *@param type 参数1
     *@param data 参数2
     */
    fun onSingleCallback(type: T, data: V? = null)
}
