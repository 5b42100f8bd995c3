/*
 * Declares the callbacks a Vungle ad reports to the game, with no behaviour of its own.
 */
package com.vungle.publisher;

/**
 * Stand-in for Vungle's event listener.
 */
public interface EventListener
{
    @Deprecated
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdStart();

    void onAdEnd(boolean isComplete, boolean isCTAClicked);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdUnavailable(String reason);
}
