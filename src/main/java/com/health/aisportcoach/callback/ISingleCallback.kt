/*
 * Generic one-method callback that passes a type key and an optional, nullable value.
 */
package com.health.aisportcoach.callback

interface ISingleCallback<T, V> {
    fun onSingleCallback(type: T, value: V? = null)
}
