/*
 * Plays races through GameDriver and checks RaceCanvas fields and the pixels of images and
 * snapshots. Key 53 (the 5 key) first arms the race and then gets the bike moving, and the keys 1,
 * 2, 3, 7, 8 and 9 pick tricks 1 to 6 while the bike is airborne. rideToJump ticks until a ramp
 * launches the bike, and the tests then tick until it lands. One test covers bike choice, three
 * cover scoring and crashes, two cover the opponent strip, and two cover pausing and the pause
 * menu's exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 3, 5, 6 and 7: bike choice, the practice race, race mode and pause. */
public class RaceTest
{
    /**
     * These colours are the pixels expected at (0, 0) of the original and recoloured bike images.
     */
    private static final int GREY = 0x808080, WHITE = 0xFFFFFF;

    @Test
    public void chosenBikeIsTheOneRaced()
    {
        final GameDriver game = GameDriver.toMenu();
        final GameScreen screen = game.midlet.gameScreen;
        game.pick(0);
        // State 10 is bike selection. LEFT on the first bike wraps to index 3, and RIGHT wraps
        // back to 0.
        assertEquals(10, screen.screenState);
        game.key(GameDriver.LEFT);
        assertEquals(3, screen.bikeIndex);
        game.key(GameDriver.RIGHT);
        assertEquals(0, screen.bikeIndex);
        // The placeholder's one palette entry is grey; every recoloured palette makes it white.
        assertEquals(GREY, GameDriver.rgb(screen.bikeImage, 0, 0));
        assertEquals(WHITE, GameDriver.rgb(screen.bikeVariantA, 0, 0));
        assertEquals(WHITE, GameDriver.rgb(screen.bikeVariantB, 0, 0));
        assertEquals(WHITE, GameDriver.rgb(screen.bikeVariantC, 0, 0));
        game.key(GameDriver.FIRE);
        game.key(GameDriver.FIRE);
        game.paintUntilRace();
        // Bike 0 races with the image that was not recoloured; the second run shows that bike 2
        // races with a recoloured one.
        assertEquals(GREY, GameDriver.rgb(game.midlet.raceCanvas.bikeImage, 0, 0));

        final GameDriver again = GameDriver.toMenu();
        again.startRace(2, 0);
        assertEquals(WHITE, GameDriver.rgb(again.midlet.raceCanvas.bikeImage, 0, 0));
    }

    @Test
    public void practiceRaceWithTricksToYourScore()
    {
        final GameDriver game = GameDriver.toMenu();
        game.startRace(0, 0);
        final RaceCanvas race = game.midlet.raceCanvas;
        // The first 5 only sets started; speed stays 0 for 10 ticks until the second 5.
        assertFalse(race.started);
        game.key(53);
        assertTrue(race.started);
        game.frames(10);
        assertEquals(0, race.speed);
        game.key(53);
        game.frames(20);
        assertTrue(race.speed > 0);
        // Trick 1 on every jump: 9 jumps at 20 each, and the laps add 100, 200 and 300.
        int jumps = 0;
        for (game.rideToJump(); !race.finished; game.rideToJump())
        {
            ++jumps;
            game.key(49);
            assertEquals(1, race.action);
            // Ticking until landing; state 0 afterwards means the trick landed without a crash.
            while (race.airborne)
            {
                game.frame();
            }
            assertEquals(0, race.state);
        }
        assertEquals(9, jumps);
        // The total is 9 × 20 + 100 + 200 + 300 = 780.
        assertEquals(9 * 20 + 600, race.score);
        game.frame();
        game.waitFor(game.midlet.gameScreen);
        // One more tick ends the race and hands the display back to the menu in state 32, the YOUR
        // SCORE screen.
        assertEquals(32, game.midlet.gameScreen.screenState);
    }

    @Test
    public void eachTrickKeyScores()
    {
        // Keys 1, 2, 3, 7, 8 and 9 map in order to actions 1 to 6.
        final int[] keys = { 49, 50, 51, 55, 56, 57 };
        final GameDriver game = GameDriver.toMenu();
        game.startRace(0, 0);
        final RaceCanvas race = game.midlet.raceCanvas;
        game.key(53);
        game.key(53);
        for (int i = 0; i < keys.length; ++i)
        {
            game.rideToJump();
            final int before = race.score;
            game.key(keys[i]);
            assertEquals(i + 1, race.action);
            // A second trick key in the same jump is ignored.
            game.key(keys[(i + 1) % keys.length]);
            assertEquals(i + 1, race.action);
            while (race.airborne)
            {
                game.frame();
            }
            // Laps may end between jumps; only the trick counts here.
            assertEquals(20 + 5 * i, (race.score - before) % 100);
        }
    }

    @Test
    public void landingMidTrickCrashes()
    {
        final GameDriver game = GameDriver.toMenu();
        game.startRace(0, 0);
        final RaceCanvas race = game.midlet.raceCanvas;
        game.key(53);
        game.key(53);
        game.rideToJump();
        // Tricks only start in the air.
        game.frames(1);
        // Waiting out the cooldown before pressing leaves the bike already on its way down.
        while (race.cooldown)
        {
            game.frame();
        }
        // Falling now: a few ticks from the ground, far fewer than trick 1 needs.
        game.key(49);
        while (race.airborne)
        {
            game.frame();
        }
        // States 1 and 3 are the outcomes of a crashed landing; the unfinished trick adds nothing
        // to the score.
        assertTrue(race.state == 1 || race.state == 3);
        assertEquals(0, race.score);
        // After 30 ticks the rider is back in state 0 with no action and no speed, and a trick key
        // on the ground is ignored.
        game.frames(30);
        assertEquals(0, race.state);
        assertEquals(0, race.action);
        assertEquals(0, race.speed);
        game.key(49);
        assertEquals(0, race.action);
    }

    @Test
    public void raceModeOpponentsRideAndShowOnTheStrip()
    {
        final GameDriver game = GameDriver.toMenu();
        // The unlock is set only in memory, before the mode is picked.
        game.midlet.scoreStore.raceUnlocked = 1;
        game.startRace(0, 1);
        final RaceCanvas race = game.midlet.raceCanvas;
        assertEquals(1, game.midlet.gameScreen.raceMode);
        // Opponents start staggered at 10, 30 and 60.
        assertEquals(10, race.rider1.distance);
        assertEquals(30, race.rider2.distance);
        assertEquals(60, race.rider3.distance);
        game.key(53);
        game.key(53);
        game.frames(300);
        assertTrue(race.rider1.totalDistance > 1000);
        assertTrue(race.rider2.totalDistance > 1000);
        assertTrue(race.rider3.totalDistance > 1000);
        final Image shot = game.snapshot(race);
        // The strip maps distance to x by dividing by 38, with one row per rider: the player in
        // yellow at y 20, offset by 50, and riders 1 to 3 in blue, white and green at 23, 26 and
        // 29. For example, a distance of 1900 puts the player at (1900 + 50) / 38 = 51.
        assertEquals(0xFFFF00, GameDriver.rgb(shot, (race.distance + 50) / 38, 20));
        assertEquals(0x0000FF, GameDriver.rgb(shot, race.rider1.distance / 38, 23));
        assertEquals(0xFFFFFF, GameDriver.rgb(shot, race.rider2.distance / 38, 26));
        assertEquals(0x00FF00, GameDriver.rgb(shot, race.rider3.distance / 38, 29));
    }

    @Test
    public void practiceHasNoOpponentStrip()
    {
        final GameDriver game = GameDriver.toMenu();
        game.startRace(0, 0);
        game.key(53);
        game.key(53);
        game.frames(50);
        // In practice the opponents never move, and the strip's first rider row stays black.
        assertEquals(0, game.midlet.raceCanvas.rider1.totalDistance);
        assertEquals(0, GameDriver.rgb(game.snapshot(game.midlet.raceCanvas), 5, 23));
    }

    @Test
    public void pauseAndThePauseMenu()
    {
        final GameDriver game = GameDriver.toMenu();
        final GameScreen screen = game.midlet.gameScreen;
        final RaceCanvas race = game.midlet.raceCanvas;
        game.startRace(0, 0);
        game.key(53);
        game.key(53);
        game.frames(40);
        // # pauses and resumes.
        game.key(GameDriver.POUND);
        final int distance = race.distance;
        game.frames(10);
        assertEquals(distance, race.distance);
        game.key(GameDriver.POUND);
        game.frames(10);
        assertTrue(race.distance > distance);
        // * opens the pause menu; Continue Game resumes the same race.
        game.key(GameDriver.STAR);
        game.waitFor(screen);
        // * opens the pause menu as state 3, and FIRE on its first entry resumes the race from the
        // same distance.
        assertEquals(3, screen.screenState);
        final int paused = race.distance;
        game.key(GameDriver.FIRE);
        game.paintUntilRace();
        assertEquals(paused, race.distance);
        game.frames(5);
        assertTrue(race.distance > paused);
        // Main menu: its first entry reads Continue Game and resumes the race too.
        game.key(GameDriver.STAR);
        game.waitFor(screen);
        // The third pause entry leads to the main menu after one tick, and the menu's first item
        // now resumes the race.
        game.key(GameDriver.DOWN);
        game.key(GameDriver.DOWN);
        game.key(GameDriver.FIRE);
        game.frame();
        assertEquals(2, screen.screenState);
        assertEquals("Continue Game", screen.mainMenuItems[0]);
        final int resumed = race.distance;
        game.key(GameDriver.FIRE);
        game.paintUntilRace();
        assertEquals(resumed, race.distance);
        // New Game goes to bike selection.
        game.key(GameDriver.STAR);
        game.waitFor(screen);
        // The second pause entry, New Game, goes to bike selection and ends the running race.
        game.key(GameDriver.DOWN);
        game.key(GameDriver.FIRE);
        game.frames(2);
        assertEquals(10, screen.screenState);
        assertFalse(race.inProgress);
        assertNotNull(screen.bikeImage);
    }

    @Test
    public void pauseMenuExitEndsTheGame()
    {
        final GameDriver game = GameDriver.toMenu();
        game.startRace(0, 0);
        game.key(GameDriver.STAR);
        game.waitFor(game.midlet.gameScreen);
        // UP wraps to the pause menu's last entry, Exit, which ends the MIDlet within two ticks.
        game.key(GameDriver.UP);
        game.key(GameDriver.FIRE);
        game.frames(2);
        assertEquals(15, game.midlet.gameScreen.screenState);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
