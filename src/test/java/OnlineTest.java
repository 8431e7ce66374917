/*
 * Checks the online scorecard and score submission against a local HTTP server. A separate JVM
 * runs stubs/ScoreServer.java on a free port for the whole class, and serveOnce adds one-shot
 * servers whose answers can be split in time. Each test points the JVM's HTTP proxy at one of
 * these servers before it starts the game, so the game's fixed URLs reach it. The tests then drive
 * the menu with GameDriver and wait on screenState, because the fetch sets it from its own thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 11 and 12 against the scores stand-in on 127.0.0.1, reached through the proxy setting. */
public class OnlineTest
{
    private static Process server;
    private static String port;

    @BeforeClass
    public static void startServer() throws IOException
    {
        // Binding port 0 picks a free port; the socket is closed again so the child process can
        // bind it.
        port = String.valueOf(freePort());
        // Runs the server as a single-file source with this JDK's java launcher. Merging stderr
        // into stdout lets a startup error show up as the first line checked below.
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "stubs/ScoreServer.java", port).redirectErrorStream(true).start();
        // readLine blocks until the server prints its banner, so the tests only proxy to it once
        // it is listening.
        final String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line != null && line.startsWith("scores stand-in"));
    }

    @AfterClass
    public static void stopServer()
    {
        server.destroy();
    }

    private static int freePort() throws IOException
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    // Answers one request on a port of its own: the headers and the body's first cut chars at
    // once, the rest when released within 2 s (else none)
    private static String serveOnce(final String body, final int cut, final CountDownLatch rest) throws IOException
    {
        // The socket is bound before this method returns, so the game can connect before the
        // thread reaches accept without any race.
        final ServerSocket listening = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket socket = listening; Socket client = socket.accept())
            {
                final BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                while (!request.readLine().isEmpty())
                {
                    // the request's lines
                }
                final OutputStream out = client.getOutputStream();
                // Content-Length announces the whole body, but only the first cut chars go out
                // now. ISO-8859-1 maps each char to one byte, so the length matches these bodies.
                out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body.substring(0, cut)).getBytes("ISO-8859-1"));
                out.flush();
                // If the latch is not released within 2 s, the connection closes short of the
                // announced length.
                if (rest.await(2, TimeUnit.SECONDS))
                {
                    out.write(body.substring(cut).getBytes("ISO-8859-1"));
                }
            }
            catch (Exception ex)
            {
                // the game's side shows what it got
            }
        }).start();
        return String.valueOf(listening.getLocalPort());
    }

    private static void proxy(final String proxyPort)
    {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", proxyPort);
    }

    @Test
    public void globalScorecardShowsTenRowsAndScrolls()
    {
        proxy(port);
        final GameDriver game = GameDriver.toMenu();
        final GameScreen screen = game.midlet.gameScreen;
        // Item 3 opens the scorecard prompt (state 13). # backs out of it without fetching, and
        // FIRE on the same item opens it again before * starts the fetch.
        game.pick(3);
        assertEquals(13, screen.screenState);
        game.key(GameDriver.POUND);
        assertEquals(2, screen.screenState);
        game.key(GameDriver.FIRE);
        game.key(GameDriver.STAR);
        game.waitForState(28);
        assertEquals(28, screen.screenState);
        assertEquals(10, screen.globalScores.length);
        // Scrolling stops at 5 here and at 2 for the seven-row card below, which fits rows minus
        // five: 10 − 5 = 5 and 7 − 5 = 2.
        for (int i = 0; i < 7; ++i)
        {
            game.key(GameDriver.DOWN);
            game.frame();
        }
        assertEquals(5, screen.scoreScroll);
        game.key(GameDriver.UP);
        assertEquals(4, screen.scoreScroll);
        game.key(GameDriver.FIRE);
        assertEquals(2, screen.screenState);
    }

    @Test
    public void scorecardArrivingInPiecesLeavesTheKeysFree() throws IOException, InterruptedException
    {
        final CountDownLatch rest = new CountDownLatch(1);
        // With cut 12 the first piece is exactly "1. Ann 900~~": the first row, 10 chars, plus its
        // 2-char separator.
        proxy(serveOnce("1. Ann 900~~2. Bob 800~~{2", 12, rest));
        final GameDriver game = GameDriver.toMenu();
        final GameScreen screen = game.midlet.gameScreen;
        game.pick(3);
        game.key(GameDriver.STAR);
        // The key returns at once; the prompt stays while the answer is on its way.
        assertEquals(13, screen.screenState);
        // The game reads the first piece before the rest comes.
        Thread.sleep(300);
        rest.countDown();
        game.waitForState(28);
        assertEquals(28, screen.screenState);
        assertEquals("1. Ann 900", screen.globalScores[0]);
        assertEquals("2. Bob 800", screen.globalScores[1]);
    }

    @Test
    public void shorterScorecardScrollsToItsLastRow() throws IOException
    {
        // Cut 23 is the whole body (7 one-letter rows, 6 separators, 2 trailing chars), and a
        // latch of 0 lets the thread write the empty rest at once.
        proxy(serveOnce("a~~b~~c~~d~~e~~f~~g~~{7", 23, new CountDownLatch(0)));
        final GameDriver game = GameDriver.toMenu();
        final GameScreen screen = game.midlet.gameScreen;
        game.pick(3);
        game.key(GameDriver.STAR);
        game.waitForState(28);
        for (int i = 0; i < 5; ++i)
        {
            game.key(GameDriver.DOWN);
        }
        assertEquals(2, screen.scoreScroll);
        // Painting at the last scroll position must not throw; there is no assertion beyond that.
        screen.paint(Image.createImage(128, 160).getGraphics());
    }

    @Test
    public void unreachableServerReturnsToTheMenu() throws IOException
    {
        // A freshly freed port has no listener, so the fetch fails and the menu comes back as
        // state 2.
        proxy(String.valueOf(freePort()));
        final GameDriver game = GameDriver.toMenu();
        game.pick(3);
        game.key(GameDriver.STAR);
        game.waitForState(2);
        assertEquals(2, game.midlet.gameScreen.screenState);

        this.submit(game, 640, "Nobody");
        assertEquals("Submission failed", game.midlet.auxScreen.status);
        // The failure line sets done, so any key goes back to the menu.
        game.key(GameDriver.FIRE);
        game.waitFor(game.midlet.gameScreen);
        assertEquals(2, game.midlet.gameScreen.screenState);
    }

    @Test
    public void submittedScoreIsAnsweredAndListed()
    {
        proxy(port);
        final GameDriver game = GameDriver.toMenu();
        this.submit(game, 777777, "Zed Q");
        assertEquals("Your rank: 1", game.midlet.auxScreen.status);
        // The local table took it too.
        assertEquals("Zed Q", game.midlet.scoreStore.names[0]);
        game.key(GameDriver.FIRE);
        game.waitFor(game.midlet.gameScreen);
        assertEquals(2, game.midlet.gameScreen.screenState);
        assertEquals(0, game.midlet.timerTask.taskId);

        game.pick(3);
        game.key(GameDriver.STAR);
        game.waitForState(28);
        assertEquals(28, game.midlet.gameScreen.screenState);
        assertNotNull(game.midlet.gameScreen.globalScores[0]);
        // The server prefixes each row, so only the row's ending is compared.
        assertTrue(game.midlet.gameScreen.globalScores[0], game.midlet.gameScreen.globalScores[0].endsWith("Zed Q 777777"));
    }

    // As after a race: the submit prompt, * (Yes), the form's OK, then the submission screen's tick
    private void submit(final GameDriver game, final int score, final String name)
    {
        game.midlet.raceCanvas.score = score;
        // State 29 is the submit prompt that follows a race; * answers Yes and brings up the form.
        game.midlet.gameScreen.screenState = 29;
        game.key(GameDriver.STAR);
        game.submitForm(name, "zed@example.org");
        game.waitFor(game.midlet.auxScreen);
        assertEquals(3, game.midlet.timerTask.taskId);
        // update sends inside this tick, so status already holds the server's answer when frame
        // returns.
        game.frame();
    }
}
