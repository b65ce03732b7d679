/*
 * Tests effect playback with the canvas loop stopped once MessageBox reports encryption, so each
 * GameCanvas.updateScene call is exactly one frame that the test controls. cache reads Effect's
 * private static dataCache and imageCache by reflection, and arrive steps frames until both the
 * data and the image of an id are loaded. spawn places an effect at 40,40 and returns the newest
 * active one. framesUntilGone counts frames until an effect leaves activeEffects, or returns -1 if
 * it outlasts the limit.
 */
package game5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import game5.nhquyet.main.GameCanvas;

/**
 * Effects as the screen steps them, one update a frame, with their data and images from the
 * stand-in. The canvas loop is stopped so that the test takes the frames.
 */
public class EffectTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        Program.start();
        StandIn.waitFor("the key", new Callable<Boolean>() {
            public Boolean call() {
                return MessageBox.isEncrypted(MessageBox.getInstance());
            }
        });
        // Stopped so that no other thread steps the scene between the test's own frames; the 200
        // ms sleep gives the loop time to end.
        GameCanvas.instance.stop();
        Thread.sleep(200);
    }

    private static Hashtable cache(String name) throws Exception {
        Field f = Effect.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Hashtable) f.get(null);
    }

    /** Steps the effects until the data and image of the effect id have come. */
    private static void arrive(final int id) throws Exception {
        StandIn.waitFor("effect " + id, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                GameCanvas.updateScene();
                EffectData data = (EffectData) cache("dataCache").get(String.valueOf(id));
                EffectImage image = (EffectImage) cache("imageCache").get(String.valueOf(id));
                return data != null && data.sequence != null && image != null && image.picture != null;
            }
        });
    }

    private static int framesUntilGone(Updatable e, int most) {
        // Counting starts at 1, so an effect gone after the first update gives 1.
        for (int i = 1; i <= most; i++) {
            GameCanvas.updateScene();
            if (!Updatable.activeEffects.contains(e)) {
                return i;
            }
        }
        return -1;
    }

    private static Effect spawn(int id, int loops, int seconds) {
        Effect.spawn((short) id, 40, 40, (byte) loops, (short) seconds, 1);
        // Relies on Effect.spawn appending the new effect at the end of activeEffects.
        return (Effect) Updatable.activeEffects.lastElement();
    }

    @Test
    public void effectDataIsParsedAndPlaysItsLoops() throws Exception {
        spawn(2, -1, 0);
        arrive(2);
        EffectData data = (EffectData) cache("dataCache").get("2");
        assertEquals(3, data.regions.length);
        assertEquals(3, data.anims.length);
        assertEquals(3, data.sequence.length);
        assertEquals(24, data.regions[1].srcX);
        assertEquals(1, data.anims[2].regionIndexes.length);
        // The effect spawned for loading has loops -1 and would play forever, so it is removed
        // before the counts.
        Updatable.activeEffects.removeAllElements();
        // three frames, played twice
        assertEquals(6, framesUntilGone(spawn(2, 2, 0), 50));
        // loops 0 and 1 both play once
        assertEquals(3, framesUntilGone(spawn(2, 0, 0), 50));
    }

    @Test
    public void negativeLoopsPlayForeverAndADurationEndsByTime() throws Exception {
        spawn(3, -1, 0);
        arrive(3);
        Updatable.activeEffects.removeAllElements();
        Effect forever = spawn(3, -1, 0);
        assertEquals(-1, framesUntilGone(forever, 200));
        // Loop count 1 would end after the 3 frames of effect 3, but a duration of 1 s keeps it
        // beyond 40 quick frames, and it ends only after the 1100 ms wait.
        Effect timed = spawn(3, 1, 1);
        assertEquals(-1, framesUntilGone(timed, 40));
        Thread.sleep(1100);
        assertTrue(framesUntilGone(timed, 5) > 0);
        assertTrue(Updatable.activeEffects.contains(forever));
        Updatable.activeEffects.removeAllElements();
    }

    @Test
    public void cachedDataAndImagesArePurgedAfterTheirAge() throws Exception {
        spawn(1, 1, 0);
        arrive(1);
        Updatable.activeEffects.removeAllElements();
        EffectData data = (EffectData) cache("dataCache").get("1");
        EffectImage image = (EffectImage) cache("imageCache").get("1");
        // Freshly used entries must survive a purge.
        Effect.purgeData();
        Effect.purgeImages();
        assertTrue(cache("dataCache").containsKey("1"));
        assertTrue(cache("imageCache").containsKey("1"));
        // an effect that plays keeps them, however old
        spawn(1, -1, 0);
        // Moves lastUsed back by 600001 ms for data and 60001 ms for the image; an update while
        // the effect plays must still keep both.
        data.lastUsed -= 600001L;
        image.lastUsed -= 60001L;
        GameCanvas.updateScene();
        Effect.purgeData();
        Effect.purgeImages();
        assertTrue(cache("dataCache").containsKey("1"));
        assertTrue(cache("imageCache").containsKey("1"));
        Updatable.activeEffects.removeAllElements();
        // With no effect playing, the same ageing must let both purges remove the entries.
        data.lastUsed -= 600001L;
        image.lastUsed -= 60001L;
        Effect.purgeData();
        Effect.purgeImages();
        assertFalse(cache("dataCache").containsKey("1"));
        assertFalse(cache("imageCache").containsKey("1"));
    }

    @Test
    public void theAnimationEffectEndsAfterItsLoops() {
        FrameEffect.spawn(5, 40, 40, 2);
        Updatable animation = (Updatable) Updatable.activeEffects.lastElement();
        // Each loop plays every part of frame set 5 for one frame; a set of 4 parts with 2 loops
        // would end on frame 8.
        assertEquals(2 * GameData.frameSets[5].parts.length, framesUntilGone(animation, 50));
    }

    @Test
    public void aBubbleOfSeveralLinesShowsThemOneAfterAnother() {
        Player speaker = new Player();
        SpeechBubble.show("one\ntwo\nthree", 100, speaker);
        SpeechBubble first = speaker.speechBubble;
        assertTrue(first != null && SpeechBubble.currentBubble == first);
        // the game screen's fire key takes the next line
        GameCanvas.keyPressed[5] = true;
        GameData.getInstance().updateInput();
        SpeechBubble second = speaker.speechBubble;
        assertTrue(second != null && second != first);
        GameCanvas.updateScene();
        assertFalse("the first line's bubble removes itself", Updatable.activeEffects.contains(first));
        // Two timer fires step past the second and third lines, after which no bubble is current
        // and the speaker's bubble is cleared.
        SpeechBubble.currentBubble.timer.fire();
        SpeechBubble.currentBubble.timer.fire();
        assertNull(SpeechBubble.currentBubble);
        assertNull(speaker.speechBubble);
    }
}
