/*
 * Bridges a MediaPlayer completion into an Rx Subscriber by emitting one null item and then
 * completing the stream.
 */
package com.health.videoplay.ui;

import android.media.MediaPlayer;

import rx.Subscriber;

class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
    final JZPlayPresenter presenter;
    final Subscriber subscriber;

    PlayCompletionListener(JZPlayPresenter presenter, Subscriber subscriber) {
        this.presenter = presenter;
        this.subscriber = subscriber;

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The presenter's tipsPlayer completion listener is cleared first, so later completions
        // cannot reach this already-completed subscriber.
        presenter.tipsPlayer.setCompleteListener(null);
        subscriber.onNext(null);
        subscriber.onCompleted();
    }
}
