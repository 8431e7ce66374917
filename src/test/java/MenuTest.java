/*
 * Plays the MIDlet from a fresh start through GameDriver, feeding it keys and timer ticks and
 * checking GameScreen's screenState and menu cursor. The tests cover the loading bar into the
 * intro (state 1) and the menu (state 2), the Instructions and About screens and the way back from
 * each, and Exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1, 2 and 13: start, the text screens and Exit. */
public class MenuTest
{
    @Test
    public void splashIntroAndMenuWrap()
    {
        final GameDriver game = GameDriver.start();
        final GameScreen screen = game.midlet.gameScreen;
        // The bar grows on each paint until the intro shows.
        for (int i = 0; i < 14 && screen.screenState == 0; ++i)
        {
            // Each tick must either grow the bar or reach the intro, and at most 14 ticks are
            // allowed.
            final int filled = screen.transitionProgress;
            game.frame();
            assertTrue(screen.screenState == 1 || screen.transitionProgress > filled);
        }
        assertEquals(1, screen.screenState);
        game.key(GameDriver.FIRE);
        assertEquals(2, screen.screenState);
        assertEquals("Start Game", screen.mainMenuItems[0]);
        // UP on the first item wraps to the last one, index 5, and DOWN wraps back to 0.
        game.key(GameDriver.UP);
        assertEquals(5, screen.menuCursor);
        game.key(GameDriver.DOWN);
        assertEquals(0, screen.menuCursor);
    }

    @Test
    public void instructionsAndAboutReturnToTheMenu()
    {
        final GameDriver game = GameDriver.toMenu();
        final GameScreen screen = game.midlet.gameScreen;
        game.pick(1);
        assertEquals(11, screen.screenState);
        game.key(GameDriver.FIRE);
        assertEquals(2, screen.screenState);
        game.pick(4);
        assertEquals(14, screen.screenState);
        game.frame();
        game.key(GameDriver.FIRE);
        assertEquals(2, screen.screenState);
    }

    @Test
    public void exitEndsTheMidlet()
    {
        final GameDriver game = GameDriver.toMenu();
        game.pick(5);
        // Exit takes effect on the next tick: the state becomes 15 and the emulator no longer
        // holds this MIDlet as current.
        game.frame();
        assertEquals(15, game.midlet.gameScreen.screenState);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
