/*
 * Drives the game's menu canvas: paint draws whatever screen screenState names, and some states
 * act instead of drawing, by handing the display to the race canvas, exiting, or jumping to
 * another state, so those moves take effect on the next paint. keyPressed moves cursors and
 * selections and hands confirm presses to advanceScreen, which maps main menu item i to state 10 +
 * i and pause menu item i to state 20 + i. The global scorecard is fetched over HTTP on its own
 * thread, split into globalScores by parseScores and shown in state 28. Images are loaded when the
 * screen is built and released before control passes to the race canvas, which shares the midlet's
 * score store, score form and timer task with this screen.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas
{
    /**
     * Owning midlet, which gives access to the race canvas, score store, score form, display and
     * timer task.
     */
    DareDevil160 midlet;
    /**
     * Cursor shared by the main menu (state 2) and the pause menu (state 3); state 22 resets it to
     * 0 before returning to the main menu.
     */
    int menuCursor;
    /**
     * Width of the splash progress bar, raised by 5 on each splash paint from 0 to 70.
     */
    int transitionProgress;
    /**
     * Index of the first global score row shown, from 0 up to globalScoreCount - 5.
     */
    int scoreScroll;
    /**
     * Current screen: 0 splash, 1 intro, 2 main menu, 3 pause menu, 10 to 15 main menu targets, 19
     * mode select, 20 to 23 pause menu targets, 28 global scores, 29 submit prompt, 30 and 31 race
     * loading, 32 score display.
     */
    int screenState;
    /**
     * Entry count taken from the server response; it also sizes globalScores.
     */
    int globalScoreCount;
    /**
     * 0 selects practice and 1 selects race; the down key moves to race only when the score store
     * has raceUnlocked set to 1.
     */
    int raceMode;
    /**
     * Bike choice from 0 to 3, wrapping both ways; 0 draws bikeImage and 1 to 3 draw the
     * recoloured variants.
     */
    int bikeIndex;
    /**
     * Set to 0 or 1 by the up and down keys in state 11, and set back to 0 when the instructions
     * screen is left.
     */
    int instructionPage;
    String[] globalScores;
    /**
     * Raw response text built one char per byte and then used up by parseScores.
     */
    private String responseBuffer;
    /**
     * The logo and intro images are loaded only by the constructor, so once releaseImages clears
     * them loadImages does not bring them back.
     */
    Image logoImage;
    Image introImage;
    Image bikeImage;
    Image rightArrowImage;
    Image leftArrowImage;

    /**
     * Order matters: item i opens state 10 + i, so Start Game is 10, Instructions 11, Top Score
     * 12, Global Scorecard 13, About 14 and Exit 15.
     */
    String[] mainMenuItems = 
    {
        "Start Game", "Instructions", "Top Score", "Global Scorecard", "About Sampleworks", "Exit"
    };
    /**
     * Item i opens state 20 + i: Continue goes to 20, New Game to 21, Main menu to 22 and Exit to
     * 23.
     */
    String[] pauseMenuItems = 
    {
        "Continue Game", "New Game", "Main menu", "Exit"
    };
    /**
     * Text drawn by state 13, the global scorecard prompt.
     */
    String[] globalInfoLines = 
    {
        "Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"
    };
    /**
     * Text drawn by state 29, the prompt that asks whether to submit the score.
     */
    String[] submitInfoLines = 
    {
        "Submit your score to", "compete with gamers", "all round the globe.", 
        "(This feature will", "depend on carrier ", "networks and handset", 
        "compatibility.)"
    };
    /**
     * Text drawn by state 14, the About screen.
     */
    String[] didYouKnowLines = 
    {
        "Did you know that Fugu", "is a fatal delicacy?", "Now experience the same", 
        "heart pounding but yet", "deliciously prepared", "menu of games @", 
        "www.sampleworks.example.", "What r u waiting for?", "Get Hooked!"
    };
    /**
     * Text drawn by state 11, the instructions screen.
     */
    String[] instructionLines = 
    {
        "Qualify at practice", "to be able to enter", "the race. Points are", 
        "awarded for speed and", "well as complexity of", "stunts performed.", 
        "Press 5 to start and", "auto accelerate. Use", "your mobile keypad", 
        "to perform stunts as", "ndicated on the game", "screen. "
    };
    /**
     * Three recolourings of the same bike.png, chosen by bikeIndex 1 to 3.
     */
    Image bikeVariantA;
    Image bikeVariantB;
    Image bikeVariantC;
    Image lockImage;
    /**
     * Scenery tiled behind the practice and race choice in state 19.
     */
    Image crowdImage;
    Image bgMidImage;
    Image bgTopImage;
    Image bgLowImage;

    public GameScreen(final DareDevil160 midlet) 
    {
        this.midlet = midlet;
        // A failure here leaves the logo or intro null and is swallowed, so construction still
        // goes on to loadImages.
        try
        {
            this.logoImage = Image.createImage("/fuguLogo.png");
            this.introImage = Image.createImage("/intro.png");
            
        }
        catch (Exception e) {
        	
        }
        this.loadImages();
    }

    // Loads a PNG resource with its palette replaced by the given colours
    private Image loadRecoloredImage(final String path, final int[] palette) 
        throws IOException
    {
        // Stays null when the resource is missing or any step throws, since the catch swallows the
        // error.
        Image image = null;
        try
        {
            InputStream inputStream;
            if ((inputStream = this.getClass().getResourceAsStream(path)) != null)
            {
                // The buffer is sized from available() and filled by one read call before the
                // stream is closed.
                final byte[] data = new byte[inputStream.available()];
                inputStream.read(data);
                inputStream.close();
                // The recoloured bytes are decoded from offset 0 using the length of the original
                // data.
                image = Image.createImage(ImageRecolorer.recolor(data, palette), 0, data.length);
            }
            else
            {
                System.out.print("null");
            }
        }
        catch (Exception ex) {}
        return image;
    }

    final void loadImages() 
    {
    	// All loads share one try, so a failure leaves that image and every image after it
    	// unloaded.
    	try
    	{
	        this.bikeImage = Image.createImage("/bike.png");
	        this.rightArrowImage = Image.createImage("/right.png");
	        this.leftArrowImage = Image.createImage("/left.png");
	        // The three palettes match except at entries 4 and 10, which hold the one colour each
	        // variant changes.
	        this.bikeVariantA = this.loadRecoloredImage("/bike.png", new int[] 
	        { 
	            16777215, 2302491, 4606281, 0, 51914, 3355443, 14344933, 0, 6710886, 8552208, 
	            51914, 0, 4341017, 10527908, 8554120, 7764088
	        });
	        this.bikeVariantB = this.loadRecoloredImage("/bike.png", new int[] 
	        { 
	            16777215, 2302491, 4606281, 0, 16777215, 3355443, 14344933, 0, 6710886, 8552208, 
	            16777215, 0, 4341017, 10527908, 8554120, 7764088
	        });
	        this.bikeVariantC = this.loadRecoloredImage("/bike.png", new int[] 
	        { 
	            16777215, 2302491, 4606281, 0, 458502, 3355443, 14344933, 0, 6710886, 8552208, 
	            458502, 0, 4341017, 10527908, 8554120, 7764088
	        });
	        this.lockImage = Image.createImage("/lock.png");
	        this.crowdImage = Image.createImage("/crowd0.png");
	        this.bgMidImage = Image.createImage("/bg.png");
	        this.bgTopImage = Image.createImage("/bg2.png");
	        this.bgLowImage = Image.createImage("/bg1.png");
	        // Requests a garbage collection once all the loads are done.
	        System.gc();
    	}
    	catch(Exception e)
    	{
    		
    	}
    }

    private void releaseImages()
    {
        // Drops the references so their memory can be reclaimed before the race canvas loads its
        // own images; states 10 and 31 call this right before that load.
        this.logoImage = null;
        this.introImage = null;
        this.bikeImage = null;
        this.rightArrowImage = null;
        this.leftArrowImage = null;
        this.bikeVariantA = null;
        this.bikeVariantB = null;
        this.bikeVariantC = null;
        this.lockImage = null;
        this.crowdImage = null;
        this.bgMidImage = null;
        this.bgTopImage = null;
        this.bgLowImage = null;
    }

    private void drawLines(final Graphics graphics, final String[] lines, final int x, final int posY, final int verticalSpacing)
    {
        // Line n is drawn at posY + n * verticalSpacing, so spacing 12 from 20 puts four lines at
        // 20, 32, 44 and 56.
        for (int n = 0; n < lines.length; ++n)
        {
            FontRenderer.drawText(graphics, lines[n], x, posY + n * verticalSpacing, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
        }
    }

    private void drawMenu(final Graphics graphics, final String[] items, final int selectedIndex, final int posY)
    {
        // Rows sit 15 pixels apart from posY, and the row at selectedIndex is drawn in
        // highlightFont; from 20 the six main items cover 20 to 95.
        for (int i = 0; i < items.length; ++i)
        {
            if (i == selectedIndex)
            {
                FontRenderer.drawText(graphics, items[i], 64, posY + i * 15, Graphics.TOP | Graphics.LEFT, FontRenderer.highlightFont);
            }
            else
            {
                FontRenderer.drawText(graphics, items[i], 64, posY + i * 15, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
            }
        }
    }

    public final void paint(final Graphics graphics)
    {
        // Every paint starts by clearing the whole 128 by 160 area to black.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 160);
        switch (this.screenState)
        {
            case 0:
            {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 128, 128);
                // The end test below checks for exactly 70, so the step must divide 70; at 5 the
                // splash lasts 14 paints.
                this.transitionProgress += 5;
                graphics.drawImage(this.logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(28, 120, 70, 8);
                graphics.setColor(0, 0, 0);
                // The black fill grows over the 70-wide red bar as progress rises.
                graphics.fillRect(28, 120, this.transitionProgress, 8);
                if (this.transitionProgress == 70)
                {
                    this.screenState = 1;
                    this.transitionProgress = 0;
                }
                return;
            }
            case 1:
            {
                // The intro stays until a confirm key, which advanceScreen turns into the main
                // menu.
                graphics.drawImage(this.introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
            case 2:
            {
                this.drawMenu(graphics, this.mainMenuItems, this.menuCursor, 20);
                return;
            }
            case 3:
            {
                this.drawMenu(graphics, this.pauseMenuItems, this.menuCursor, 20);
                return;
            }
            // State 10 is bike selection, but if a race is still active (Continue from the pause
            // menu) it resumes at once without restart(), keeping the race where it was.
            case 10:
            {
                if (this.midlet.raceCanvas.inProgress)
                {
                    this.releaseImages();
                    this.midlet.raceCanvas.loadImages();
                    this.midlet.raceCanvas.paused = false;
                    this.midlet.raceCanvas.inProgress = false;
                    // Task id 1 makes the timer call the race canvas tick in place of repainting
                    // this screen.
                    this.midlet.timerTask.taskId = 1;
                    this.midlet.display.setCurrent(this.midlet.raceCanvas);
                    return;
                }
                FontRenderer.drawText(graphics, "Select Bike", 64, 20, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                switch (this.bikeIndex)
                {
                    case 0:
                    {
                        graphics.drawImage(this.bikeImage, 64, 50, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    case 1:
                    {
                        graphics.drawImage(this.bikeVariantA, 64, 50, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    case 2:
                    {
                        graphics.drawImage(this.bikeVariantB, 64, 50, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    case 3:
                    {
                        graphics.drawImage(this.bikeVariantC, 64, 50, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                }
                graphics.setColor(255, 255, 255);
                // Frame around the bike, with arrow images on each side for the left and right
                // keys.
                graphics.drawRect(34, 40, 60, 60);
                graphics.drawImage(this.rightArrowImage, 104, 60, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(this.leftArrowImage, 24, 60, Graphics.TOP | Graphics.HCENTER);
                return;
            }
            case 11:
            {
                // Lines are 10 pixels apart from y 5, so the twelve lines reach y 115.
                for (int n = 0; n < this.instructionLines.length; ++n)
                {
                    FontRenderer.drawText(graphics, this.instructionLines[n], 64, 5 + n * 10, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                }
                return;
            }
            case 12:
            {
                // Row 0 of these three arrays is the header, and rows 1 to 5 show store entries 0
                // to 4.
                final String[] ranks = 
                {
                    "Top5", "1", "2", "3", "4", "5"
                };
                final String[] names = 
                {
                    "Name", this.midlet.scoreStore.names[0], this.midlet.scoreStore.names[1], this.midlet.scoreStore.names[2], this.midlet.scoreStore.names[3], this.midlet.scoreStore.names[4]
                };
                final String[] scores = 
                {
                    "Score", "" + this.midlet.scoreStore.scores[0], "" + this.midlet.scoreStore.scores[1], "" + this.midlet.scoreStore.scores[2], "" + this.midlet.scoreStore.scores[3], 
                    "" + this.midlet.scoreStore.scores[4]
                };
                for (int row = 0; row < names.length; ++row)
                {
                    // drawString uses the Graphics font, not FontRenderer, so the font and colour
                    // are set again for every row.
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    graphics.setColor(255, 255, 255);
                    graphics.drawString(ranks[row], 26, 20 + row * 15, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(names[row], 56, 20 + row * 15, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(scores[row], 90, 20 + row * 15, Graphics.TOP | Graphics.HCENTER);
                    graphics.setColor(255, 0, 0);
                    // Red rule 12 pixels below the top of each row's text.
                    graphics.drawLine(12, 32 + row * 15, 104, 32 + row * 15);
                }
                return;
            }
            case 13:
            {
                // Star starts the fetch and pound returns to the menu; both are handled in
                // keyPressed.
                this.drawLines(graphics, this.globalInfoLines, 64, 20, 12);
                FontRenderer.drawText(graphics, "(#)Back", 100, 110, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                FontRenderer.drawText(graphics, "Continue(*)", 30, 110, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                // break here leaves the method, just as return does.
                break;
            }
            case 14:
            {
                this.drawLines(graphics, this.didYouKnowLines, 64, 20, 10);
                return;
            }
            case 15:
            {
                // Selecting Exit closes the application from inside paint.
                this.midlet.destroyApp(false);
                this.midlet.notifyDestroyed();
                return;
            }
            case 19:
            {
                // The scenery images are drawn several times at different x offsets so they span
                // the width.
                graphics.drawImage(this.crowdImage, 0, -15, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bgMidImage, 0, 40, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bgMidImage, 115, 40, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bgTopImage, 0, -6, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bgTopImage, 49, -6, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bgTopImage, 98, -6, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bgLowImage, 0, 87, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bgLowImage, 125, 87, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(10, 30, 108, 20);
                graphics.fillRect(10, 75, 108, 20);
                // The selected mode is drawn in highlightFont.
                if (this.raceMode == 0)
                {
                    FontRenderer.drawText(graphics, "Practice", 64, 38, Graphics.TOP | Graphics.LEFT, FontRenderer.highlightFont);
                    FontRenderer.drawText(graphics, "Race", 64, 83, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                }
                else
                {
                    FontRenderer.drawText(graphics, "Practice", 64, 38, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                    FontRenderer.drawText(graphics, "Race", 64, 83, Graphics.TOP | Graphics.LEFT, FontRenderer.highlightFont);
                }
                // The lock icon shows until a score of 500 or more has set raceUnlocked.
                if (this.midlet.scoreStore.raceUnlocked == 0)
                {
                    graphics.drawImage(this.lockImage, 90, 118, Graphics.TOP | Graphics.LEFT);
                }
                return;
            }
            case 20:
            {
                // Continue: state 10 resumes the race on the next paint if it is still in
                // progress.
                this.screenState = 10;
                return;
            }
            case 21:
            {
                // New Game: clearing inProgress makes state 10 show bike selection, so the race
                // restarts through state 31.
                this.midlet.raceCanvas.inProgress = false;
                this.screenState = 10;
                return;
            }
            case 22:
            {
                // The cursor is reset because the pause menu left it at its own index.
                this.menuCursor = 0;
                this.screenState = 2;
                return;
            }
            case 23:
            {
                // Exit from the pause menu closes the app through state 15 on the next paint.
                this.screenState = 15;
                return;
            }
            case 28:
            {
                FontRenderer.drawText(graphics, "GLOBAL SCORECARD", 64, 20, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                // The loop stops after 5 rows or at the last entry; with 7 entries and scoreScroll
                // 2 it shows entries 2 to 6.
                for (int row = 0; row < 5 && row + this.scoreScroll < this.globalScoreCount; ++row)
                {
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(12, 52 + row * 15, 104, 52 + row * 15);
                    // Shows up to five rows starting at scoreScroll; scoreScroll goes up to the
                    // entry count less 5, so the last row is the last entry.
                    FontRenderer.drawText(graphics, this.globalScores[row + this.scoreScroll], 64, 40 + row * 15, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                }
                // Drawn when there are entries above the first visible row.
                if (this.scoreScroll > 0)
                {
                    FontRenderer.drawText(graphics, "}", 64, 121, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                }
                // Drawn when more entries lie below the fifth visible row.
                if (this.scoreScroll < this.globalScoreCount - 5)
                {
                    FontRenderer.drawText(graphics, "{", 64, 115, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                }
                return;
            }
            case 29:
            {
                this.drawLines(graphics, this.submitInfoLines, 64, 20, 10);
                FontRenderer.drawText(graphics, "(#)No", 100, 110, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                FontRenderer.drawText(graphics, "Yes(*)", 30, 110, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                return;
            }
            case 30:
            {
                graphics.setColor(0, 0, 0);
                graphics.drawRect(0, 0, 128, 128);
                // This paint only shows the loading text and moves on to 31, so the slow race
                // setup runs on the following paint, once the text is already on screen.
                FontRenderer.drawText(graphics, "loading...", 64, 110, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                this.screenState = 31;
                return;
            }
            case 31:
            {
                // Starting a new race, unlike a resume, calls restart() before loadImages().
                this.releaseImages();
                this.midlet.raceCanvas.restart();
                this.midlet.raceCanvas.loadImages();
                this.midlet.raceCanvas.paused = false;
                this.midlet.timerTask.taskId = 1;
                this.midlet.raceCanvas.inProgress = false;
                this.midlet.display.setCurrent(this.midlet.raceCanvas);
                return;
            }
            case 32:
            {
                FontRenderer.drawText(graphics, "YOUR SCORE:", 64, 20, Graphics.TOP | Graphics.LEFT, FontRenderer.highlightFont);
                // Confirm on this screen goes to advanceScreen, which may unlock race mode before
                // asking about submission.
                FontRenderer.drawText(graphics, "" + this.midlet.raceCanvas.score, 64, 60, Graphics.TOP | Graphics.LEFT, FontRenderer.normalFont);
                break;
            }
            default:
            {
                return;
            }
        }
    }

    public final void keyPressed(final int keyCode)
    {
        // Any exception thrown while handling a key is swallowed.
        try
        {
            // Keys not mapped to these game actions fall to default and are checked by raw code.
            switch (this.getGameAction(keyCode))
            {
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                {
                    this.advanceScreen();
                    break;
                }
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                {
                    if (this.screenState == 2)
                    {
                        // Moving up from the first item wraps to the last one.
                        this.menuCursor--;
                        if (this.menuCursor < 0)
                        {
                            this.menuCursor = this.mainMenuItems.length - 1;
                        }
                        return;
                    }
                    if (this.screenState == 3)
                    {
                        this.menuCursor--;
                        if (this.menuCursor < 0)
                        {
                            this.menuCursor = this.pauseMenuItems.length - 1;
                        }
                        return;
                    }
                    // Up changes only race to practice; practice stays as it is.
                    if (this.screenState == 19 && this.raceMode == 1)
                    {
                        this.raceMode = 0;
                        return;
                    }
                    if (this.screenState == 11 && this.instructionPage == 1)
                    {
                        this.instructionPage = 0;
                        return;
                    }
                    // Scrolls up one row while earlier entries exist.
                    if (this.screenState == 28 && this.scoreScroll > 0)
                    {
                        this.scoreScroll--;
                        return;
                    }
                    break;
                }
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                {
                    if (this.screenState == 10)
                    {
                        // Left wraps from bike 0 to bike 3.
                        if (this.bikeIndex == 0)
                        {
                            this.bikeIndex = 3;
                        }
                        else
                        {
                            this.bikeIndex--;
                        }
                        return;
                    }
                    break;
                }
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                {
                    if (this.screenState == 10)
                    {
                        // Right wraps from bike 3 to bike 0.
                        if (this.bikeIndex == 3)
                        {
                            this.bikeIndex = 0;
                        }
                        else
                        {
                            this.bikeIndex++;
                        }
                        return;
                    }
                    break;
                }
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                {
                    if (this.screenState == 2)
                    {
                        this.menuCursor++;
                        if (this.menuCursor > this.mainMenuItems.length - 1)
                        {
                            this.menuCursor = 0;
                        }
                        return;
                    }
                    if (this.screenState == 3)
                    {
                        this.menuCursor++;
                        if (this.menuCursor > this.pauseMenuItems.length - 1)
                        {
                            this.menuCursor = 0;
                        }
                        return;
                    }
                    // Down picks race only after it is unlocked.
                    if (this.screenState == 19 && this.raceMode == 0 && this.midlet.scoreStore.raceUnlocked == 1)
                    {
                        this.raceMode = 1;
                        return;
                    }
                    if (this.screenState == 28)
                    {
                        // With 5 or fewer entries the limit is 0 or below, so the list does not
                        // scroll.
                        if (this.scoreScroll < this.globalScoreCount - 5)
                        {
                            ++this.scoreScroll;
                            return;
                        }
                        break;
                    }
                    else
                    {
                        if (this.screenState == 11 && this.instructionPage == 0)
                        {
                            this.instructionPage = 1;
                            return;
                        }
                        break;
                    }
                }
                default:
                {
                    if (keyCode == Canvas.KEY_STAR)
                    {
                        if (this.screenState == 13)
                        {
                            // The fetch blocks on the network, so it runs on a thread of its own
                            // and the event thread stays free.
                            new Thread()
                            {
                                public void run()
                                {
                                    GameScreen.this.fetchGlobalScores();
                                }
                            }.start();
                            return;
                        }
                    }
                    if (keyCode == Canvas.KEY_POUND)
                    {
                        if (this.screenState == 13)
                        {
                            this.screenState = 2;
                            return;
                        }
                    }
                    if (keyCode == Canvas.KEY_STAR)
                    {
                        if (this.screenState == 29)
                        {
                            // Star on the submit prompt opens the score form in online mode.
                            this.midlet.scoreForm.submitOnline = true;
                            this.midlet.display.setCurrent(this.midlet.scoreForm);
                            return;
                        }
                    }
                    if (keyCode == Canvas.KEY_POUND && this.screenState == 29)
                    {
                        // If every stored top score is at least the race score, the score would
                        // not make the top five and the game returns to the menu. With stored 900,
                        // 800, 700, 600, 500 and a score of 550, the 500 entry fails the test, so
                        // the form opens for a local entry.
                        if (this.midlet.scoreStore.scores[0] >= this.midlet.raceCanvas.score && this.midlet.scoreStore.scores[1] >= this.midlet.raceCanvas.score && this.midlet.scoreStore.scores[2] >= this.midlet.raceCanvas.score && this.midlet.scoreStore.scores[3] >= this.midlet.raceCanvas.score && this.midlet.scoreStore.scores[4] >= this.midlet.raceCanvas.score)
                        {
                            this.screenState = 2;
                            return;
                        }
                        this.midlet.scoreForm.submitOnline = false;
                        this.midlet.display.setCurrent(this.midlet.scoreForm);
                        return;
                    }
                    else if (keyCode == -6 || keyCode == Canvas.KEY_STAR)
                    {
                        // Raw code -6, or star in any state other than 13 and 29, acts as confirm.
                        this.advanceScreen();
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Fetches the global scorecard; any failure returns to the main menu. Runs off the event
     * thread, one fetch at a time, and acts only while the prompt (state 13) is still shown.
     */
    private synchronized void fetchGlobalScores()
    {
        // A late or repeated fetch does nothing once the prompt has been left.
        if (this.screenState != 13)
        {
            return;
        }
        try
        {
            this.responseBuffer = "";
            // Player name and email come from the score form and are percent-encoded into the
            // query.
            String url = "http://scores.example/backend/globalhighscore1.asp?game=DareDevil" + "&name=" + urlEncode(this.midlet.scoreForm.playerName) + "&email=" + urlEncode(this.midlet.scoreForm.email);
            HttpConnection connection = (HttpConnection)Connector.open(url);
            InputStream inputStream = connection.openInputStream();
            // HttpConnection gives -1 when the length is unknown, which falls to the byte-by-byte
            // loop below.
            int length = (int)connection.getLength();
            connection.getResponseCode();
            if (length > 0)
            {
                byte[] body = new byte[length];
                // The body may arrive in several pieces, so reads go on until all of it is in.
                new DataInputStream(inputStream).readFully(body);
                for (int i = 0; i < body.length; ++i)
                {
                    this.responseBuffer = this.responseBuffer + (char)body[i];
                }
            }
            else
            {
                // Without a usable length, single bytes are read until end of stream.
                for (int read = 0; (read = inputStream.read()) != -1;)
                {
                    this.responseBuffer = this.responseBuffer + (char)read;
                }
            }
            inputStream.close();
            connection.close();
            // Parsing sets globalScores and switches to state 28 when it succeeds.
            this.parseScores();
        }
        catch (Exception ex)
        {
            // Returns to the menu only if the prompt is still shown, so a screen the player has
            // already moved to stays as it is.
            if (this.screenState == 13)
            {
                this.screenState = 2;
            }
            ex.printStackTrace();
        }
    }

    // Percent-encodes a query parameter value
    static String urlEncode(final String value)
    {
        // String.valueOf turns a null value into the text "null" rather than throwing.
        final String text = String.valueOf(value);
        final String hex = "0123456789ABCDEF";
        final StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < text.length(); ++i)
        {
            final char ch = text.charAt(i);
            // Letters, digits, '-', '_' and '.' pass through unchanged.
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '_' || ch == '.')
            {
                encoded.append(ch);
            }
            else
            {
                // Other chars become '%' and two hex digits of the low byte, so a space (32) gives
                // "%20" and '@' (64) gives "%40".
                encoded.append('%').append(hex.charAt((ch >> 4) & 15)).append(hex.charAt(ch & 15));
            }
        }
        return encoded.toString();
    }

    // The response holds entries separated by "~~", followed by the entry count after '{'
    private void parseScores()
    {
        try
        {
            // If the '{' is missing, indexOf gives -1, the whole buffer is parsed and fails, and
            // the catch returns to the menu.
            this.globalScoreCount = Integer.parseInt(this.responseBuffer.substring(this.responseBuffer.indexOf('{') + 1, this.responseBuffer.length()));
            // scoreScroll is reset so the new list shows from its first entry.
            this.globalScores = new String[this.globalScoreCount];
            this.scoreScroll = 0;
            int slot = 0;
            while (this.responseBuffer.indexOf("~~") != -1)
            {
                // Continuing the example, "A" goes to slot 0 and the buffer becomes "B~~{2"; then
                // "B" goes to slot 1, the buffer becomes "{2", and slot 1 equals count - 1, so the
                // screen switches to 28.
                this.globalScores[slot] = this.responseBuffer.substring(0, this.responseBuffer.indexOf("~~"));
                this.responseBuffer = this.responseBuffer.substring(this.responseBuffer.indexOf("~~") + 2);
                // slot stops growing at count - 1, so extra entries overwrite the last slot. The
                // screen switches once that slot is filled, if the prompt is still shown; a count
                // of 0 throws on the first store.
                if (slot < this.globalScoreCount - 1)
                {
                    ++slot;
                }
                else if (this.screenState == 13)
                {
                    this.screenState = 28;
                    // Makes the midlet's gameScreen the displayed screen again as the scorecard
                    // opens.
                    this.midlet.display.setCurrent(this.midlet.gameScreen);
                }
            }
        }
        catch (Exception ex)
        {
            if (this.screenState == 13)
            {
                this.screenState = 2;
            }
            ex.printStackTrace();
        }
    }

    private void advanceScreen()
    {
        switch (this.screenState)
        {
            case 1:
            {
                this.screenState = 2;
                break;
            }
            case 2:
            {
                // Main menu item i opens state 10 + i; cursor 3 opens 13, the global scorecard
                // prompt.
                this.screenState = this.menuCursor + 10;
                break;
            }
            case 3:
            {
                // Pause menu item i opens state 20 + i; cursor 1 opens 21, which starts a new
                // game.
                this.screenState = this.menuCursor + 20;
                break;
            }
            case 12:
            case 14:
            case 28:
            {
                // The top score, About and global score screens go back to the main menu on
                // confirm.
                this.screenState = 2;
                break;
            }
            case 11:
            {
                this.instructionPage = 0;
                this.screenState = 2;
                break;
            }
            case 10:
            {
                // Confirm on bike selection opens the practice and race choice.
                this.screenState = 19;
                break;
            }
            case 19:
            {
                // Confirm on the mode choice starts loading the race through states 30 and 31.
                this.screenState = 30;
                break;
            }
            case 32:
            {
                // A score of 500 or more unlocks race mode and saves the store; either way the
                // submit prompt comes next.
                if (this.midlet.raceCanvas.score >= 500)
                {
                    this.midlet.scoreStore.raceUnlocked = 1;
                    this.midlet.scoreStore.save();
                }
                this.screenState = 29;
                break;
            }
        }
    }

    public final void repaintScreen()
    {
        // Requests a repaint of this canvas; the timer task calls this while its task id is 0.
        this.repaint();
    }
}
