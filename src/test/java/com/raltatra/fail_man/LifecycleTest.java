/*
 * Drives the game activity through pause, resume, stop and destroy, and checks that each step
 * reaches the native engine, the pooled media players and the billing connection. The second test
 * makes the shadow players strict, as on a device, so pausing must step past a sound that has
 * already stopped.
 */
package com.raltatra.fail_man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;

import com.raltatra.engine.AudioEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowProcess;

public class LifecycleTest extends GameTestBase
{
    /** The game thread is busy when the game is destroyed: the engine is released all the same. */
    @Test
    public void lifecycleReachesTheEngineAndTheSounds() throws Exception
    {
        // Every data source becomes a 1000 ms clip with no preparation delay, so a sound can be
        // started and its shadow state read.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        startGame(true);
        assertEngineHeard("callOnResume");
        AudioEngine.playSoundFromBuffer(new byte[] {1}, 3);
        // The test expects the sound on the first pooled player and follows that shadow through
        // every later step.
        ShadowMediaPlayer sound = shadowOf(AudioEngine.players[0]);

        controller.pause();
        assertEquals(State.PAUSED, sound.getState());
        controller.resume();
        assertEquals(State.STARTED, sound.getState());
        controller.pause().stop();
        assertEngineHeard("callOnPause");

        // An interrupt only ends the sleep early, so stopping the game thread during it raises
        // nothing.
        game.glView.queueEvent(() -> {
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
            }
        });
        controller.destroy();
        assertEngineHeard("AudioEngine.releaseJNI");
        assertEngineHeard("GameUtils.releaseJNI");
        // END means the player was released; destroy also drops billingHelper, unbinds exactly one
        // service and kills the app's own process.
        assertEquals(State.END, sound.getState());
        assertNull(game.billingHelper);
        assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** As on a device, a player that is not playing throws on pause; the sounds after it pause all the same. */
    @Test
    public void pauseSkipsPlayersThatAreNotPlaying() throws Exception
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        startGame(true);
        for (AudioEngine.PooledPlayer player : AudioEngine.players)
            shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
        AudioEngine.playSoundFromBuffer(new byte[] {1}, 1);
        AudioEngine.playSoundFromBuffer(new byte[] {1}, 2);
        // Stopping sound 1 leaves the first player in a state where pause would throw, while the
        // second player is still playing.
        AudioEngine.stopSound(1);

        controller.pause();
        assertEquals(State.PAUSED, shadowOf(AudioEngine.players[1]).getState());
    }
}
