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
            final int filled = screen.transitionProgress;
            game.frame();
            assertTrue(screen.screenState == 1 || screen.transitionProgress > filled);
        }
        assertEquals(1, screen.screenState);
        game.key(GameDriver.FIRE);
        assertEquals(2, screen.screenState);
        assertEquals("Start Game", screen.mainMenuItems[0]);
        game.key(GameDriver.UP);
        assertEquals(5, screen.menuCursor);
        game.key(GameDriver.DOWN);
        assertEquals(0, screen.menuCursor);
        // Text screens: Instructions and About, fire goes back to the menu.
        game.pick(1);
        assertEquals(11, screen.screenState);
        game.key(GameDriver.FIRE);
        assertEquals(2, screen.screenState);
        game.pick(4);
        assertEquals(14, screen.screenState);
        game.frame();
        game.key(GameDriver.FIRE);
        assertEquals(2, screen.screenState);
        // Exit ends the MIDlet.
        game.pick(5);
        game.frame();
        assertTrue(screen.screenState == 15);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
