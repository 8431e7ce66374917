import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs DareDevil160 in MicroEmulator's headless launcher and plays it as the timer would: the
 * MIDlet's own timer is stopped and each frame() runs its timer task once, then lets the current
 * screen paint.
 */
final class GameDriver
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

    final DareDevil160 midlet;

    private GameDriver(final DareDevil160 midlet)
    {
        this.midlet = midlet;
        this.midlet.timer.cancel();
    }

    /** Starts the MIDlet with an empty record store, as on a new phone. */
    static GameDriver start()
    {
        if (MIDletBridge.getMicroEmulator() == null)
        {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "DareDevil160" });
            return started();
        }
        try
        {
            RecordStore.deleteRecordStore("DareDevil");
        }
        catch (Exception ex)
        {
            // none saved yet
        }
        return startAgain();
    }

    /** Starts the MIDlet again over the same in-memory record store. */
    static GameDriver startAgain()
    {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return started();
    }

    private static GameDriver started()
    {
        final GameDriver game = new GameDriver((DareDevil160) MIDletBridge.getCurrentMIDlet());
        game.waitFor(game.midlet.gameScreen);
        return game;
    }

    /** Plays the splash and the intro to the main menu. */
    static GameDriver toMenu()
    {
        return toMenu(start());
    }

    private static GameDriver toMenu(final GameDriver game)
    {
        while (game.midlet.gameScreen.screenState == 0)
        {
            game.frame();
        }
        game.key(FIRE);
        return game;
    }

    Displayable current()
    {
        return this.midlet.display.getCurrent();
    }

    /** Waits until the display shows the screen, as setCurrent takes effect on the event thread. */
    void waitFor(final Displayable screen)
    {
        for (int i = 0; i < 200 && this.current() != screen; ++i)
        {
            pause();
        }
        if (this.current() != screen)
        {
            throw new AssertionError("not shown: " + screen + ", showing " + this.current());
        }
    }

    /** Waits up to 3 s for the menu's state, as the scorecard fetch sets it from its own thread. */
    void waitForState(final int state)
    {
        for (int i = 0; i < 300 && this.midlet.gameScreen.screenState != state; ++i)
        {
            pause();
        }
    }

    private static void pause()
    {
        try
        {
            Thread.sleep(10);
        }
        catch (InterruptedException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /** One timer tick, then the repaint it asked for. */
    void frame()
    {
        this.midlet.timerTask.run();
        if (this.current() instanceof Canvas)
        {
            ((Canvas) this.current()).serviceRepaints();
        }
    }

    void frames(final int count)
    {
        for (int i = 0; i < count; ++i)
        {
            this.frame();
        }
    }

    void key(final int keyCode)
    {
        final Displayable screen = this.current();
        if (screen == this.midlet.gameScreen)
        {
            this.midlet.gameScreen.keyPressed(keyCode);
        }
        else if (screen == this.midlet.raceCanvas)
        {
            this.midlet.raceCanvas.keyPressed(keyCode);
        }
        else
        {
            this.midlet.auxScreen.keyPressed(keyCode);
        }
    }

    /** Moves the main menu cursor down to item and picks it. */
    void pick(final int item)
    {
        while (this.midlet.gameScreen.menuCursor != item)
        {
            this.key(DOWN);
        }
        this.key(FIRE);
    }

    /** From the main menu: Start Game, bike, mode (0 Practice, 1 Race), to the race's start prompt. */
    void startRace(final int bike, final int mode)
    {
        this.pick(0);
        while (this.midlet.gameScreen.bikeIndex != bike)
        {
            this.key(RIGHT);
        }
        this.key(FIRE);
        if (mode == 1)
        {
            this.key(DOWN);
        }
        this.key(FIRE);
        // "loading..." paints first; the next paint builds the race.
        this.paintUntilRace();
    }

    /** Paints the menu until it hands the timer to the race, as starting or resuming does. */
    void paintUntilRace()
    {
        while (this.midlet.timerTask.taskId != 1)
        {
            this.frame();
        }
        this.waitFor(this.midlet.raceCanvas);
    }

    /** Rides on until the next ramp launches the bike. */
    void rideToJump()
    {
        for (int i = 0; i < 2000 && !this.midlet.raceCanvas.airborne && !this.midlet.raceCanvas.finished; ++i)
        {
            this.frame();
        }
    }

    /** Plays a whole practice race with trick 1 on every jump, to the YOUR SCORE screen. */
    int playRace()
    {
        this.startRace(0, 0);
        final RaceCanvas race = this.midlet.raceCanvas;
        this.key(53);
        this.key(53);
        for (this.rideToJump(); !race.finished; this.rideToJump())
        {
            this.key(49);
            while (race.airborne)
            {
                this.frame();
            }
        }
        this.frame();
        this.waitFor(this.midlet.gameScreen);
        return race.score;
    }

    /** Fills in the score form and presses OK. */
    void submitForm(final String name, final String email)
    {
        final ScoreForm form = this.midlet.scoreForm;
        this.waitFor(form);
        form.nameField.setString(name);
        form.emailField.setString(email);
        form.commandAction(form.okCommand, form);
    }

    /** Exits from the main menu and starts the MIDlet again. */
    GameDriver restart()
    {
        this.pick(5);
        this.frame();
        return toMenu(startAgain());
    }

    /** Draws the screen into a 128x160 image, as the phone would show it. */
    Image snapshot(final RaceCanvas screen)
    {
        final Image image = Image.createImage(128, 160);
        final Graphics graphics = image.getGraphics();
        screen.paint(graphics);
        return image;
    }

    static int rgb(final Image image, final int x, final int y)
    {
        final int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }
}
