/*
 * Collects a name and e-mail after a race and, on OK, enters the race score into the local top
 * five, saves it, and hands the display and the shared timer to the next screen. The OK handler
 * copies both fields into playerName and email, which SubmitScreen reads to build its request, so
 * they hold the latest form values when timer task 3 runs.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the player's name and e-mail after a race; OK enters the score into the top five and
 * either returns to the menu or, when submitOnline is set, goes on to the submission screen.
 */
public final class ScoreForm extends Form implements CommandListener
{
    DareDevil160 midlet;
    /**
     * Chooses where OK leads: true goes on to the submission screen, false goes back to the menu.
     */
    boolean submitOnline;
    String playerName = "";
    String email = "";
    TextField nameField;
    TextField emailField;
    Command okCommand;

    public ScoreForm(final DareDevil160 midlet)
    {
        super("Your score");
        this.midlet = midlet;
        this.nameField = new TextField("Name", "", 20, TextField.ANY);
        this.emailField = new TextField("E-mail", "", 40, TextField.EMAILADDR);
        this.okCommand = new Command("OK", Command.OK, 1);
        this.append(this.nameField);
        this.append(this.emailField);
        this.addCommand(this.okCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(final Command command, final Displayable displayable)
    {
        if (command != this.okCommand)
        {
            return;
        }
        this.playerName = this.nameField.getString();
        this.email = this.emailField.getString();
        // addScore enters the score only when it beats a stored one, but save writes the whole
        // table either way.
        this.midlet.scoreStore.addScore(this.playerName, this.midlet.raceCanvas.score);
        this.midlet.scoreStore.save();
        if (this.submitOnline)
        {
            // A null status makes SubmitScreen.update send once on its next tick; if it were left
            // set, a second submission would only repaint the old answer.
            this.midlet.auxScreen.status = null;
            this.midlet.timerTask.taskId = 3;
            this.midlet.display.setCurrent(this.midlet.auxScreen);
            return;
        }
        this.midlet.gameScreen.screenState = 2;
        this.midlet.timerTask.taskId = 0;
        this.midlet.display.setCurrent(this.midlet.gameScreen);
    }
}
