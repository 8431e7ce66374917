/*
 * Timer callback that dispatches each tick by taskId: 0 repaints the menu screen, 1 ticks the race
 * canvas, 3 updates the auxiliary screen, and any other value does nothing.
 */
import java.util.TimerTask;

public final class GameTimerTask extends TimerTask
{
    int taskId;
    DareDevil160 game;

    public GameTimerTask(final DareDevil160 game)
    {
        this.game = game;
    }

    public final void run()
    {
        switch (this.taskId)
        {
            case 0:
            {
                this.game.gameScreen.repaintScreen();
                break;
            }
            case 1:
            {
                this.game.raceCanvas.tick();
                break;
            }
            case 3:
            {
                this.game.auxScreen.update();
                break;
            }
        }
    }
}
