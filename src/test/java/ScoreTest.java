/*
 * Drives the game through GameDriver key presses and checks score-related behaviour. It checks
 * that the second race mode unlocks at a score of 500 or more and stays unlocked after a restart.
 * It also checks the five-entry score table, which keeps descending order, places ties below the
 * stored score and keeps its entries across a restart. Finally it checks that the submit prompt's
 * choices open the form with or without online submission. Some tests set screenState and
 * raceCanvas.score directly to begin at a given screen instead of playing up to it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 4, 8, 9 and 10: the race unlock, the submit prompt, the score form and Top Score. */
public class ScoreTest
{
    @Test
    public void raceStaysLockedUntilAScoreOf500AndTheUnlockIsKept()
    {
        GameDriver game = GameDriver.toMenu();
        game.pick(0);
        game.key(GameDriver.FIRE);
        // At screen state 19, pressing DOWN while still locked leaves raceMode at 0.
        assertEquals(19, game.midlet.gameScreen.screenState);
        game.key(GameDriver.DOWN);
        assertEquals(0, game.midlet.gameScreen.raceMode);
        game.key(GameDriver.POUND);
        game.midlet.gameScreen.screenState = 2;

        // A race played to a score of at least 500 ends in state 32, and FIRE there sets the
        // unlock and moves to the prompt in state 29.
        assertTrue(game.playRace() >= 500);
        assertEquals(32, game.midlet.gameScreen.screenState);
        game.key(GameDriver.FIRE);
        assertEquals(29, game.midlet.gameScreen.screenState);
        assertEquals(1, game.midlet.scoreStore.raceUnlocked);
        game.key(GameDriver.POUND);
        game.submitForm("Ann", "ann@example.org");
        game.waitFor(game.midlet.gameScreen);

        // The unlock has to survive a restart of the game.
        game = game.restart();
        assertEquals(1, game.midlet.scoreStore.raceUnlocked);
        game.pick(0);
        game.key(GameDriver.FIRE);
        game.key(GameDriver.DOWN);
        // Once unlocked, DOWN selects mode 1 and UP returns to mode 0.
        assertEquals(1, game.midlet.gameScreen.raceMode);
        game.key(GameDriver.UP);
        assertEquals(0, game.midlet.gameScreen.raceMode);
    }

    @Test
    public void unlockNeedsAtLeast500()
    {
        final GameDriver game = GameDriver.toMenu();
        game.midlet.gameScreen.screenState = 32;
        // 499 and then 500 check the boundary of the unlock: only the second sets raceUnlocked.
        game.midlet.raceCanvas.score = 499;
        game.key(GameDriver.FIRE);
        assertEquals(0, game.midlet.scoreStore.raceUnlocked);
        game.midlet.gameScreen.screenState = 32;
        game.midlet.raceCanvas.score = 500;
        game.key(GameDriver.FIRE);
        assertEquals(1, game.midlet.scoreStore.raceUnlocked);
    }

    @Test
    public void topFiveAreEnteredInOrderSavedAndShown()
    {
        GameDriver game = GameDriver.toMenu();
        // The scores are entered out of order, so the stored table shows the insertion sort.
        final int[] entries = { 300, 500, 100, 400, 200 };
        for (int i = 0; i < entries.length; ++i)
        {
            this.enterScore(game, entries[i], "P" + entries[i]);
            assertEquals(2, game.midlet.gameScreen.screenState);
            // After each form has closed, play is back in state 2 with taskId 0.
            assertEquals(0, game.midlet.timerTask.taskId);
        }
        assertArrayEquals(new int[] { 500, 400, 300, 200, 100 }, game.midlet.scoreStore.scores);
        // A tie of a stored score enters below it, and the fifth drops out.
        this.enterScore(game, 300, "Tie");
        assertArrayEquals(new int[] { 500, 400, 300, 300, 200 }, game.midlet.scoreStore.scores);
        assertArrayEquals(new String[] { "P500", "P400", "P300", "Tie", "P200" }, game.midlet.scoreStore.names);
        // A score that only ties the fifth does not open the form.
        game.midlet.gameScreen.screenState = 29;
        game.midlet.raceCanvas.score = 200;
        // A score of 200 equals the fifth entry and does not beat it, so # returns straight to
        // state 2 with no form.
        game.key(GameDriver.POUND);
        assertEquals(2, game.midlet.gameScreen.screenState);

        game = game.restart();
        assertArrayEquals(new String[] { "P500", "P400", "P300", "Tie", "P200" }, game.midlet.scoreStore.names);
        // The third menu item shows the table in state 12, and after one frame FIRE leaves it for
        // state 2.
        game.pick(2);
        assertEquals(12, game.midlet.gameScreen.screenState);
        game.frame();
        game.key(GameDriver.FIRE);
        assertEquals(2, game.midlet.gameScreen.screenState);
    }

    @Test
    public void yesOnTheSubmitPromptOpensTheFormForOnline()
    {
        final GameDriver game = GameDriver.toMenu();
        game.midlet.gameScreen.screenState = 29;
        game.midlet.raceCanvas.score = 10;
        // * on the prompt opens the form with submitOnline set, where # opens it without.
        game.key(GameDriver.STAR);
        game.waitFor(game.midlet.scoreForm);
        assertTrue(game.midlet.scoreForm.submitOnline);
    }

    // As after a race: the submit prompt, # (No), then the form's OK
    private void enterScore(final GameDriver game, final int score, final String name)
    {
        game.midlet.raceCanvas.score = score;
        game.midlet.gameScreen.screenState = 29;
        game.key(GameDriver.POUND);
        game.submitForm(name, name + "@example.org");
        game.waitFor(game.midlet.gameScreen);
    }
}
