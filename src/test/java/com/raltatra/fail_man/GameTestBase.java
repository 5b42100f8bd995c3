/*
 * Gives each test one game activity, driven to visible, and destroys it after the test unless the
 * test already did. The store must be installed before the activity is created, because billing
 * setup looks for the service during start; that is why startGame installs it first.
 */
package com.raltatra.fail_man;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.vending.billing.StandInStore;
import com.raltatra.engine.GameUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Builds the game as GameLauncher does and reads back what reached the engine (the stand-in's
 * "Cocos" log). Engine calls run on the game thread, so reads first wait for that thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
    /**
     * JUnit makes a new instance per test, so owned purchases never carry over between tests.
     */
    protected final StandInStore store = new StandInStore();
    protected ActivityController<CustomMainActivity> controller;
    protected CustomMainActivity game;

    protected void startGame(boolean withStore) throws Exception
    {
        if (withStore)
            GameLauncher.installStore(store);
        controller = Robolectric.buildActivity(CustomMainActivity.class).create().start().resume().visible();
        game = controller.get();
    }

    @After
    public void destroyGame()
    {
        // Skips tests that never started a game and games a test already destroyed.
        if (game != null && !game.isDestroyed())
            controller.pause().stop().destroy();
    }

    /** Waits until the game thread has run everything queued on it so far. */
    protected static void syncGameThread() throws InterruptedException
    {
        CountDownLatch done = new CountDownLatch(1);
        GameUtils.runOnGameThread(done::countDown);
        // Fails instead of hanging if the game thread does not reach the task within 5 s.
        assertTrue("game thread stuck", done.await(5, TimeUnit.SECONDS));
    }

    protected static List<String> logged(String tag)
    {
        // Messages for the tag in logging order, copied into a new list.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The engine calls so far, as the engine stand-in reports them. */
    protected static List<String> engineCalls() throws InterruptedException
    {
        syncGameThread();
        return logged("Cocos");
    }

    /** Waits up to 5 s for the engine to hear the call. */
    protected static void assertEngineHeard(String call) throws InterruptedException
    {
        // 100 polls 50 ms apart make the 5 s. The check is repeated after the loop so the failure
        // message carries the final log.
        for (int i = 0; i < 100 && !logged("Cocos").contains(call); i++)
            Thread.sleep(50);
        if (!logged("Cocos").contains(call))
            fail("engine did not hear \"" + call + "\" in " + logged("Cocos"));
    }
}
