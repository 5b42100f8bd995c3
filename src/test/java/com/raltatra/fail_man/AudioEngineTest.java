/*
 * Plays sounds through AudioEngine's static player pool under Robolectric's ShadowMediaPlayer. It
 * checks each player's state and sound id, and the end-of-sound calls in the engine log. Players
 * are reached directly through AudioEngine.players, and successive sounds fill them from index 0.
 */
package com.raltatra.fail_man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.raltatra.engine.AudioEngine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.concurrent.TimeUnit;

/** The engine's sounds, as the engine plays them: a second long each. */
public class AudioEngineTest extends GameTestBase
{
    @Before
    public void start() throws Exception
    {
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        startGame(true);
    }

    private static State state(int player)
    {
        return shadowOf(AudioEngine.players[player]).getState();
    }

    @Test
    public void soundEndIsReportedToTheEngineExceptForIdMinusOne() throws Exception
    {
        AudioEngine.playSoundFromBuffer(new byte[] {1}, 5);
        AudioEngine.playSoundFromBuffer(new byte[] {1}, -1);
        assertEquals(State.STARTED, state(0));
        // One second of looper time lets both sounds reach their end, which releases both players.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(logged("Cocos").contains("onAudioOver 5"));
        assertFalse(logged("Cocos").contains("onAudioOver -1"));
        assertTrue(AudioEngine.players[0].isFree() && AudioEngine.players[1].isFree());
    }

    @Test
    public void fullPoolReusesPlayerZero()
    {
        // Ids 0 to 10 make eleven sounds. The last, id 10, finds every player busy and replaces
        // the sound in player 0, while player 1 keeps id 1.
        for (int id = 0; id <= 10; id++)
            AudioEngine.playSoundFromBuffer(new byte[] {1}, id);
        assertEquals(10, AudioEngine.players[0].getSoundId());
        assertEquals(State.STARTED, state(0));
        assertEquals(1, AudioEngine.players[1].getSoundId());
    }

    @Test
    public void stopSoundStopsOnlyThatSound()
    {
        AudioEngine.playSoundFromBuffer(new byte[] {1}, 1);
        AudioEngine.playSoundFromBuffer(new byte[] {1}, 2);
        // Sound id 2 sits in player 1, so only that player stops and is freed while player 0 plays
        // on.
        AudioEngine.stopSound(2);
        assertEquals(State.STOPPED, state(1));
        assertTrue(AudioEngine.players[1].isFree());
        assertEquals(State.STARTED, state(0));
    }

    @Test
    public void allSoundsCallsActOnEveryBusyPlayer()
    {
        AudioEngine.playSoundFromBuffer(new byte[] {1}, 1);
        AudioEngine.playSoundFromBuffer(new byte[] {1}, 2);
        AudioEngine.pauseAllSounds();
        assertEquals(State.PAUSED, state(0));
        assertEquals(State.PAUSED, state(1));
        AudioEngine.resumeAllSounds();
        assertEquals(State.STARTED, state(0));
        assertEquals(State.STARTED, state(1));
        AudioEngine.stopAllSounds();
        assertEquals(State.STOPPED, state(0));
        assertEquals(State.STOPPED, state(1));
        // Stopping also frees a player for reuse, checked here on player 1.
        assertTrue(AudioEngine.players[1].isFree());
    }
}
