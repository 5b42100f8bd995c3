/*
 * Drives the game's ad commands through GameUtils.handleSystemCmd and checks the AD log and the
 * engine log. A network's ad can be used up by showing it directly first, which makes the next
 * command fall back to another network; once none is left, the engine hears a failure call. The
 * fallback tests depend on this order of direct shows and commands.
 */
package com.raltatra.fail_man;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltatra.engine.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Engine commands 1 (interstitial) and 2 (reward video), once every network has its ad ready. */
public class AdsTest extends GameTestBase
{
    private static final String INTERSTITIAL_FAILED = "callSystemCommand ShowInterstitialADFailed";
    private static final String ADCOLONY_REWARD = "callSystemCommand WatchRewardVideoOver adcolonyReward^1";
    private static final String VUNGLE_REWARD = "callSystemCommand WatchRewardVideoOver ^1";

    @Before
    public void start() throws Exception
    {
        startGame(true);
        // Runs the main looper's queued start-up tasks before any test body.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void commandOneShowsAnInterstitial() throws Exception
    {
        GameUtils.handleSystemCmd(1, "");
        assertTrue(logged("AD").contains("showInterstitialAD over true"));
        assertFalse(engineCalls().contains(INTERSTITIAL_FAILED));
    }

    @Test
    public void everyDrawFallsBackToAdmobThenFailureReachesTheEngine() throws Exception
    {
        // Each direct show uses up that network's ad, leaving only the command's last fallback
        // able to show an interstitial.
        assertTrue(game.showRevmobInterstitial());
        assertTrue(game.showAdColonyInterstitial(false));
        assertTrue(game.showHeyzapVideo(false));
        assertTrue(game.showVungleVideo(false));
        // Drops the log lines from the direct shows, so the assertions see only what the commands
        // produce.
        ShadowLog.clear();

        GameUtils.handleSystemCmd(1, "");
        assertTrue(logged("AD").contains("showAdmobInterstitial"));
        assertFalse(engineCalls().contains(INTERSTITIAL_FAILED));

        // The fallback's ad is spent by now too, so this command has nothing left to show.
        GameUtils.handleSystemCmd(1, "");
        assertTrue(engineCalls().contains(INTERSTITIAL_FAILED));
    }

    @Test
    public void commandTwoBringsTheRewardToTheEngine() throws Exception
    {
        GameUtils.handleSystemCmd(2, "");
        List<String> calls = engineCalls();
        // Either network's reward line passes, and the list of calls becomes the failure message.
        assertTrue(calls.toString(), calls.contains(ADCOLONY_REWARD) || calls.contains(VUNGLE_REWARD));
    }

    @Test
    public void rewardFallsBackFromAdColonyToVungle() throws Exception
    {
        assertTrue(game.showAdColonyRewardVideo());
        // Waits for the game thread so the engine calls caused by the direct show land before the
        // log is cleared.
        syncGameThread();
        ShadowLog.clear();
        GameUtils.handleSystemCmd(2, "");
        assertTrue(engineCalls().contains(VUNGLE_REWARD));
    }

    @Test
    public void rewardFallsBackFromVungleToAdColonyThenFailureReachesTheEngine() throws Exception
    {
        assertTrue(game.showVungleRewardVideo());
        syncGameThread();
        ShadowLog.clear();
        GameUtils.handleSystemCmd(2, "");
        assertTrue(engineCalls().contains(ADCOLONY_REWARD));
        GameUtils.handleSystemCmd(2, "");
        assertTrue(engineCalls().contains("callSystemCommand WatchRewardVideoFailed Default"));
    }
}
