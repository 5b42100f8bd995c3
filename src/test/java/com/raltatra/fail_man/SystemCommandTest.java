/*
 * Starts the game before each test, then calls GameUtils.handleSystemCmd directly and checks the
 * activity it starts, the Flurry lines it logs, or that it does nothing at all.
 */
package com.raltatra.fail_man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.raltatra.engine.GameUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

/** Engine commands 4 (open a URL) and 99 (analytics), and the ids that are ignored. */
public class SystemCommandTest extends GameTestBase
{
    @Before
    public void start() throws Exception
    {
        startGame(true);
    }

    @Test
    public void commandFourOpensTheUrl() throws Exception
    {
        GameUtils.handleSystemCmd(4, "http://example.com/page");
        syncGameThread();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/page", intent.getDataString());
    }

    @Test
    public void marketUrlThatNoAppTakesOpensTheStorePageThroughAChooser() throws Exception
    {
        // With activity checking on, starting an intent that no activity takes throws, as on a
        // device, so the market: link cannot open directly.
        shadowOf(game.getApplication()).checkActivities(true);
        // The chooser is registered with a default-category filter for ACTION_CHOOSER, so the
        // fallback intent itself can be started.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        ShadowPackageManager packageManager = shadowOf(game.getPackageManager());
        packageManager.addActivityIfNotPresent(chooser);
        IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
        chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(chooser, chooserFilter);

        GameUtils.handleSystemCmd(4, "market://details?id=com.raltatra.fail_man");
        syncGameThread();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals(game.getString(R.string.open_url_tip), intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent page = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The market details link is sent again as the store's web page for the same id, wrapped
        // in a chooser titled with open_url_tip.
        assertEquals("http://play.google.com/store/apps/details?id=com.raltatra.fail_man", page.getDataString());
    }

    @Test
    public void commandNinetyNineLogsTheAnalyticsEvent()
    {
        // The text splits on ^ into event name, parameter key and value: level^stage^3 logs event
        // level with {stage=3}.
        GameUtils.handleSystemCmd(99, "level^stage^3");
        assertTrue(logged("FlurryAgent").contains("logEvent level {stage=3}"));
        // An empty third part still counts and gives an empty value.
        GameUtils.handleSystemCmd(99, "share^target^");
        assertTrue(logged("FlurryAgent").contains("logEvent share {target=}"));
    }

    @Test
    public void otherIdsAreIgnoredAndAnalyticsNeedThreeParts() throws Exception
    {
        int engineCallsBefore = engineCalls().size();
        GameUtils.handleSystemCmd(5, "http://example.com/page");
        // A product name under id 0 starts no purchase either: no buyIAPProduct line appears in
        // the IAB log.
        GameUtils.handleSystemCmd(0, "raltatra_trollface_removeads");
        assertEquals(engineCallsBefore, engineCalls().size());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(logged("IAB").stream().noneMatch(line -> line.startsWith("buyIAPProduct")));

        // With only two parts there is no third to read: the command throws
        // ArrayIndexOutOfBoundsException, and Flurry logs nothing.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> GameUtils.handleSystemCmd(99, "level^stage"));
        assertTrue(logged("FlurryAgent").isEmpty());
    }
}
