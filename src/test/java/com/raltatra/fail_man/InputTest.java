/*
 * Feeds built MotionEvents to the game's GL view and checks the touchEvent lines the engine
 * receives, plus the back key's path. From the expected lines: the action number is 1 for down, 2
 * for move and 0 for up; the pointer number is the index plus one; x and y follow. ACTION_DOWN at
 * x 10, for example, gives touchEvent 1 1 10 110. A move sends one line per pointer, while a
 * pointer down or up sends only the indexed pointer.
 */
package com.raltatra.fail_man;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.heyzap.sdk.ads.HeyzapAds;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class InputTest extends GameTestBase
{
    @Before
    public void start() throws Exception
    {
        startGame(true);
    }

    private List<String> touches() throws InterruptedException
    {
        return engineCalls().stream().filter(call -> call.startsWith("touchEvent")).collect(Collectors.toList());
    }

    /** An event with one pointer (id 0) per x, at y 100 + x. */
    private void touch(int action, int... xs)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow the index, so id and index are the same in every event here.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100 + xs[i];
        }
        // After the coords come meta state, button state, x and y precision of 1, device id, edge
        // flags, source and flags, all the others zero.
        game.glView.onTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void touchesReachTheEngine() throws Exception
    {
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 30);
        touch(MotionEvent.ACTION_UP, 30);
        assertEquals(Arrays.asList("touchEvent 1 1 10 110", "touchEvent 2 1 30 130", "touchEvent 0 1 30 130"), touches());
    }

    @Test
    public void secondPointerIsSentByItsIndexAndMovesSendEveryPointer() throws Exception
    {
        // The pointer index sits in the action's upper bits, so this marks the event as concerning
        // index 1.
        int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 11, 21);
        touch(MotionEvent.ACTION_POINTER_UP | secondPointer, 11, 21);
        // The cancel adds no line: the four expected lines come from the other three events.
        touch(MotionEvent.ACTION_CANCEL, 11);
        assertEquals(Arrays.asList("touchEvent 1 2 20 120", "touchEvent 2 1 11 111", "touchEvent 2 2 21 121",
                "touchEvent 0 2 21 121"), touches());
    }

    @Test
    public void backKeyGoesToTheEngineThenHeyzap() throws Exception
    {
        ShadowLooper.idleMainLooper();
        // A video is shown first so the back key has something to close after the engine hears it.
        assertTrue(game.showHeyzapVideo(false));
        game.onBackPressed();
        assertEngineHeard("callOnBackKeyPressed");
        // False here means no video was left for a back press to close.
        assertFalse("Heyzap's video was closed by the back key", HeyzapAds.onBackPressed());
    }
}
