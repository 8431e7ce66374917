import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the screens once, drives them from one shared timer and shows the menu.
 */
public final class DareDevil160 extends MIDlet
{
    Display display;
    GameScreen gameScreen;
    RaceCanvas raceCanvas;
    GameTimerTask timerTask;
    ScoreStore scoreStore;
    ScoreForm scoreForm;
    SubmitScreen auxScreen;
    Timer timer;

    /**
     * The first call builds everything; a call after pauseApp builds nothing again.
     */
    public final void startApp()
    {
        if (this.display != null)
        {
            return;
        }
        this.display = Display.getDisplay(this);
        this.scoreStore = new ScoreStore();
        this.scoreForm = new ScoreForm(this);
        this.auxScreen = new SubmitScreen(this);
        this.gameScreen = new GameScreen(this);
        this.raceCanvas = new RaceCanvas(this);
        this.timerTask = new GameTimerTask(this);
        this.timer = new Timer();
        // About 15 ticks a second for the menu repaints, the race and the submission screen.
        this.timer.schedule(this.timerTask, 0, 66);
        this.display.setCurrent(this.gameScreen);
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(final boolean unconditional)
    {
        if (this.timer != null)
        {
            this.timer.cancel();
        }
    }
}
