import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The score-submission screen (midlet.auxScreen): timer task 3 calls update(), which sends the
 * player's name, e-mail and score once and shows the server's answer; a key returns to the menu.
 */
public final class SubmitScreen extends Canvas
{
    DareDevil160 midlet;
    /**
     * null until the score is sent; then "sending..." and at last the answer or a failure line.
     */
    String status;
    boolean done;

    public SubmitScreen(final DareDevil160 midlet)
    {
        this.midlet = midlet;
    }

    final void update()
    {
        if (this.status == null)
        {
            this.done = false;
            this.status = "sending...";
            this.repaint();
            this.status = this.send();
            this.done = true;
        }
        this.repaint();
    }

    // Sends the score to the scores backend and returns the first line of its answer
    private String send()
    {
        try
        {
            final String url = "http://scores.example/backend/submitscore.asp?game=DareDevil" + "&name=" + GameScreen.urlEncode(this.midlet.scoreForm.playerName) + "&email=" + GameScreen.urlEncode(this.midlet.scoreForm.email) + "&score=" + this.midlet.raceCanvas.score;
            final HttpConnection connection = (HttpConnection)Connector.open(url);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
            {
                connection.close();
                return "Submission failed";
            }
            final InputStream inputStream = connection.openInputStream();
            final StringBuffer answer = new StringBuffer();
            for (int read = 0; (read = inputStream.read()) != -1 && read != '\n' && read != '\r';)
            {
                answer.append((char)read);
            }
            inputStream.close();
            connection.close();
            return answer.toString();
        }
        catch (Exception ex)
        {
            return "Submission failed";
        }
    }

    public final void paint(final Graphics graphics)
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 160);
        FontRenderer.drawText(graphics, "SUBMIT SCORE", 64, 20, Graphics.TOP | Graphics.LEFT, FontRenderer.highlightFont);
        FontRenderer.drawText(graphics, String.valueOf(this.status), 64, 60, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
        if (this.done)
        {
            FontRenderer.drawText(graphics, "Press any key", 64, 110, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
        }
    }

    public final void keyPressed(final int keyCode)
    {
        if (this.done)
        {
            this.midlet.gameScreen.screenState = 2;
            this.midlet.timerTask.taskId = 0;
            this.midlet.display.setCurrent(this.midlet.gameScreen);
        }
    }
}
