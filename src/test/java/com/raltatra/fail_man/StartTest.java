/*
 * Checks what starting the game sets up: the GL view in the layout, the documents folder and
 * language handed to the engine, the splash that clears after two seconds, billing and ads, and
 * the separate game thread behind the GL view.
 */
package com.raltatra.fail_man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.raltatra.engine.GL2JNILib;
import com.vungle.publisher.VunglePub;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StartTest extends GameTestBase
{
    /**
     * Read when the test object is built, before any test changes the default, so restoreLocale
     * can put it back after each test.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale()
    {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void startHandsTheAssetsToTheEngineAndShowsTheSplash() throws Exception
    {
        startGame(true);
        ViewGroup layout = game.findViewById(R.id.gameLayout);
        assertSame(game.glView, layout.getChildAt(0));
        // The expected folder is the files dir plus raltatra/Doc/, the app's short name and a
        // slash; setAssetManager gets that path followed by the language code.
        String docDir = game.getFilesDir() + "/raltatra/Doc/" + game.getString(R.string.AppShortName) + "/";
        assertTrue(new File(docDir).isDirectory());
        assertEngineHeard("GameUtils.initJNI");
        assertEngineHeard("AudioEngine.initJNI");
        assertEngineHeard("setAssetManager " + docDir + " en");

        // The splash is the view's background: it is set at start and cleared once the main looper
        // has run for two seconds.
        assertNotNull(game.glView.getBackground());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(game.glView.getBackground());
        assertTrue(logged("IAB").contains("set up In-app Billing success"));
        assertTrue(VunglePub.getInstance().isAdPlayable());
    }

    @Test
    public void engineGetsTheLanguageOfTheDeviceLocale() throws Exception
    {
        Locale.setDefault(Locale.FRENCH);
        startGame(true);
        assertTrue(engineCalls().stream().anyMatch(call -> call.startsWith("setAssetManager") && call.endsWith(" fr")));

        // Each row pairs a language tag with the code the engine should get: Simplified Chinese,
        // by region or by script, gives cn; Taiwan gives tc; Dutch, with no code of its own here,
        // falls back to en.
        String[][] codes = {{"en", "en"}, {"ko", "ko"}, {"zh-CN", "cn"}, {"zh-Hans-SG", "cn"}, {"zh-TW", "tc"},
                {"ru", "ru"}, {"it", "it"}, {"es", "es"}, {"pt", "pt"}, {"ja", "ja"}, {"de", "de"}, {"nl", "en"}};
        for (String[] code : codes)
        {
            Locale.setDefault(Locale.forLanguageTag(code[0]));
            // The tag is the failure message, so a failing row names itself.
            assertEquals(code[0], code[1], game.getLanguageCode());
        }
    }

    @Test
    public void engineViewRunsTheGameThreadWithoutASurface() throws Exception
    {
        startGame(true);
        assertTrue(game.glView.getPreserveEGLContextOnPause());
        // A one-element array lets the lambda hand the thread back; it is read only after
        // syncGameThread.
        Thread[] gameThread = new Thread[1];
        game.glView.queueEvent(() -> gameThread[0] = Thread.currentThread());
        syncGameThread();
        assertNotSame(Thread.currentThread(), gameThread[0]);
        assertFalse(GL2JNILib.setCurrentContext(0));
    }
}
