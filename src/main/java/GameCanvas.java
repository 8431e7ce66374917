/*
 * Draws and drives the menu screens of a MIDP bike-stunt game around one integer screen code, and
 * hands the display to the game object once a race is set up. paint switches on that code: some
 * codes draw a screen, while others only perform a step, such as toggling sound, starting the game
 * or exiting, and then move the code on. keyPressed moves selections and calls handleAction, which
 * maps the current screen and selection to the next code. Asking for the global scorecard starts a
 * thread that runs fetchScores, which reads an HTTP response and passes it to parseScores to fill
 * globalScores and switch to the scorecard screen. Images load in the constructor and are dropped
 * before the game screen takes over.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas
{
    DareDevil160 midlet;
    
    /**
     * Screen code read by paint, keyPressed and handleAction. Main-menu picks map to 10 to 16
     * (menuIndex + 10) and pause-menu picks to 20 to 23 (menuIndex + 20). 0 is the loading bar, 1
     * the intro picture, 2 the main menu and 3 the pause menu. Codes 12, 16, 20 to 23 and 31 draw
     * nothing lasting when painted and only advance the state or hand over the display.
     */
    int state;
    
    /**
     * Loading-bar width in pixels; paint adds 5 per call and moves on once it reaches 70.
     */
    int loadProgress;
    int menuIndex;
    /**
     * 0 while music is wanted, 1 after the sound toggle has stopped the player; it also decides
     * the label of main-menu item 2.
     */
    int soundOff;
    /**
     * First global-score entry shown; the up and down keys keep it between 0 and 5, and five rows
     * are drawn starting from it.
     */
    int scoreScroll;
    /**
     * Entry count parsed from the response; it sizes globalScores.
     */
    int scoreCount;
    /**
     * 0 selects Practice and 1 selects Race; it can only become 1 while records.raceUnlocked is 1.
     */
    int modeIndex;
    /**
     * 0 shows the plain bike image and 1 to 3 show the palette-swapped copies; left and right wrap
     * through 0..3.
     */
    int bikeIndex;
    /**
     * 0 shows instructionLines 0 to 7, 1 shows the rest.
     */
    int instructionPage;
    /**
     * Intro music player; it stays null if creating it failed.
     */
    Player player;
    /**
     * Entries from the last parsed response, one per scorecard row; null until a response parses.
     */
    String[] globalScores;
    
    /**
     * Raw response text; fetchScores fills it one byte at a time and parseScores cuts entries off
     * its front.
     */
    private String responseBuffer;
    
    Image introImage;
    Image menuImage;
    Image logo;
    Image buttonImage;
    Image bikeImage;
    Image titleImage;
    Image rightArrow;
    Image leftArrow;
    Image bike1;
    Image bike2;
    Image bike3;
    Image lockImage;
    Image crowdImage;
    Image bg1;
    Image bg2;
    Image bg3;
    Image[] digitImages = new Image[10];

    /**
     * The order fixes the state each pick leads to (index + 10), and index 2 is relabelled by the
     * sound toggle, so reordering the items changes what each pick does.
     */
    String[] mainMenuItems = {"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard", "About Examplegames", "Exit"};
    /**
     * Picks lead to index + 20: Continue to 20, New Game to 21, Main menu to 22, Exit to 23.
     */
    String[] pauseMenuItems = {"Continue Game", "New Game", "Main menu", "Exit"};
    String[] globalInfoLines = {"Retrieval of Global", "Scorecard will depend", "on carrier networks", "and handset compatibility"};
    String[] submitInfoLines = {"Submit your score to", "compete with gamers", "all round the globe.", "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};
    String[] didYouKnowLines = {"Did you know that Fugu", "is a fatal delicacy?", "Now experience the same", "heart pounding but yet", "deliciously prepared", "menu of games @", "www.examplegames.example.", "What r u waiting for?", "Get Hooked!"};
    /**
     * The instruction screen splits these at index 8, so page 0 always shows the first eight lines
     * and page 1 the other six.
     */
    String[] instructionLines = {"Qualify at practice", "to be able to enter", "the race. Points are", "awarded for speed and", "well as complexity of", "stunts performed.", "Press 5 to start and", "auto accelerate. Use", "your mobile keypad", "to perform stunts as", "ndicated on the game", "screen. Pressing 4 &", "6 lets you perform", "360 hoops."};
    /**
     * Letter strip of the country picker; letterIndex indexes both this and countries, so both
     * hold 26 entries in the same order.
     */
    String[] countryLetters = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * One row per letter of countryLetters, each ending in "other"; letters with no listed country
     * have a row holding only "other". Rows are drawn 10 pixels apart from y 50, so the longest
     * row (twelve entries) ends at y 160.
     */
    String[][] countries = 
        {{"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan","other"},
        {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei",
        "Bulgaria","other"},
        {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic" ,"other"},
        {"Denmark" ,"other"},
        {"Ecuador", "Egypt", "Estonia", "Ethiopia" ,"other"},
        {"Finland", "France" ,"other"},
        {"Germany", "Ghana", "Greece" , "other"},
        {"Hong Kong", "Hungary" ,"other"},
        {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy" ,"other"},
        {"Jamaica", "Japan", "Jordan","other"},
        {"Kazakhstan", "Kenya", "Kuwait" ,"other"},
        {"Latvia", "Lebanon", "Libya", "Lithuania" ,"other"},
        {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco" ,"other"},
        {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway" ,"other"},
        {"Oman","other"},
        {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal" ,"other"},
        {"Qatar","other"},
        {"Romania", "Russia" ,"other"},
        {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka" , "Sweden", "Switzerland", "Syria" ,"other"},
        {"Taiwan", "Tanzania", "Thailand", "Turkey","other"},
        {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay" ,"other"},
        {"Venezuela", "Vietnam" ,"other"},
        {"other"},
        {"other"},
        {"Yemen" ,"other"},
        {"Zambia", "Zimbabwe", "other"}};
        
    /**
     * Selected letter, 0 to 25, wrapping at both ends.
     */
    int letterIndex;
    /**
     * Selected entry within countries[letterIndex]; reset to 0 whenever the letter changes, since
     * rows differ in length.
     */
    int countryIndex;
    
    /**
     * Loads the logo and intro picture first, as the first two screens draw them, then the other
     * images, then creates and realizes the intro music player. Every failure is swallowed,
     * leaving the affected image or the player null; each later player call sits in its own try
     * block. The music is not started here; resume starts it.
     */
    public GameCanvas(DareDevil160 midlet)
    {
         this.midlet = midlet;
         try{
        logo = Image.createImage("/fuguLogo.png");
       
        introImage = Image.createImage("/intro.png"); 
         }
        
         catch (Exception exception)
	  {
		}
        loadImages();
        try
                     {
                           // The MIDI data comes from the resource stream; realize moves the
                           // player to the REALIZED state ahead of the first start.
                           player = Manager.createPlayer(getClass().
                                        getResourceAsStream("/sound/intro.mid"), "audio/midi");
                     player.realize();
                   }
                     catch(IOException ioe)
                   {
                                System.out.println(""+ioe);
                   }
                
                catch(MediaException me)
                    {
                                me.printStackTrace();
                    }  
    }
    
    /**
     * Reads the whole resource into memory, passes the bytes and the palette to PaletteSwap.apply,
     * and builds an image from the bytes it returns. Despite the throws clause, any failure inside
     * is caught, so callers get null rather than an exception.
     */
    private Image loadTintedImage(String resourcePath, int[] palette)
        throws IOException
    {
        Image image = null;

        try
        {
            InputStream in = null;

            // A missing resource prints "null" and leaves the result null.
            if ((in = getClass().getResourceAsStream(resourcePath)) != null)
            {
                byte[] imageData = new byte[in.available()];
                in.read(imageData);
                in.close();
                byte[] imageData_custom = PaletteSwap.apply(imageData, 
                                                      palette); 
                // The length passed is that of the source bytes, so the array returned by apply
                // must be at least that long.
                image = Image.createImage(imageData_custom, 0, 
                                          (imageData.length));
            }
            else
            {
                System.out.print("null");
            }
        }
        catch (Exception e)
        {
        }

        return image;
    }

    /*
     * Loads needed images to memory
     */

    final void loadImages()
    {
        // Loads in a fixed order inside one try block, so the first resource that fails stops all
        // later loads and leaves those fields null. bike1 to bike3 are built from the same bike
        // picture; their palettes differ only in entries 4 and 10.
        try
        {
            menuImage = Image.createImage("/menu.png");
            buttonImage = Image.createImage("/pess.png");
            bikeImage = Image.createImage("/bike.png");
            titleImage = Image.createImage("/menu_title.png");
            rightArrow = Image.createImage("/right.png");
            leftArrow = Image.createImage("/left.png");
            bike1 = loadTintedImage("/bike.png",
                              new int[]
                    {
                        0xFFFFFF, 0x23221B, 0x464949, 0x000000, 
                        0xCACA, 0x333333, 0xDAE2E5, 0x000000, 
                        0x666666, 0x827F10, 0xCACA, 0x000000, 
                        0x423D19, 0xA0A4A4, 0x828688, 0x767878
                    });
            bike2 = loadTintedImage("/bike.png",
                              new int[]
                    {
                        0xFFFFFF, 0x23221B, 0x464949, 0x000000, 
                        0xFFFFFF, 0x333333, 0xDAE2E5, 0x000000, 
                        0x666666, 0x827F10, 0xFFFFFF, 0x000000, 
                        0x423D19, 0xA0A4A4, 0x828688, 0x767878
                    });
            bike3 = loadTintedImage("/bike.png",
                              new int[]
                    {
                        0xFFFFFF, 0x23221B, 0x464949, 0x000000, 
                        0x6FF06, 0x333333, 0xDAE2E5, 0x000000, 
                        0x666666, 0x827F10,0x6FF06, 0x000000, 
                        0x423D19, 0xA0A4A4, 0x828688, 0x767878
                    });
            lockImage = Image.createImage("/lock.png");
            crowdImage = Image.createImage("/crowd0.png");   
            bg1 =Image.createImage("/bg.png");
            bg2 =Image.createImage("/bg2.png");
            bg3 =Image.createImage("/bg1.png");
            for (int i = 0; i < 10; i++)
            {
                // digitImages[i] is the image for digit i, used by the score card.
                digitImages[i] = Image.createImage("/scorecard/b"+i+".png");

            }
            // Suggests a collection after the large loads, freeing the temporary byte arrays used
            // for tinting.
            System.gc();
        }
        catch (Exception exception)
        {
        }
    }

    /*
     * Release loaded images
     */
    private void releaseImages()
    {
        // Clears every image reference except titleImage so the memory can be reclaimed while the
        // game screen runs; any menu screen that draws these images needs loadImages to run again
        // before it paints.
        logo = null;
        introImage = null;
        menuImage = null;
        buttonImage = null;
        bikeImage = null;
        rightArrow = null;
        leftArrow = null;
        bike1 = null;
        bike2 = null;
        bike3 = null;
        lockImage = null;
        crowdImage = null;
        bg1 = null;
        bg2 = null;
        bg3 = null;
        for (int i = 0; i < 10; i++)
            digitImages[i] = null;

    }

    /**
     * Each line sits lineSpacing pixels below the previous one; two lines at y 60 with spacing 12
     * land at 60 and 72.
     */
    private void drawLines(Graphics g, String[] lines, int x, int y, int lineSpacing)
    {
        for (int k = 0; k < lines.length; k++)
            Text.drawText(g, lines[k], x, y + k * lineSpacing, 20, Text.normalFont);
    }

    /**
     * Items are 15 pixels apart from y at x 64; the item at selectedIndex uses the selected font,
     * and a selectedIndex outside the array highlights nothing.
     */
    private void drawMenu(Graphics g, String[] items, int selectedIndex, int y)
    {
        for (int k = 0; k < items.length; k++)
            if (k == selectedIndex)
            Text.drawText(g, items[k], 64, y + k * 15, 20, Text.selectedFont);
        else
            Text.drawText(g, items[k], 64, y + k * 15, 20, Text.normalFont);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g)
    {
        // Each case either draws one screen or performs a step and changes state; a case that
        // changes state without drawing leaves the new screen to the next paint call.
        switch (state)
        {
        case 0:
            //intro screen

            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 128, 160);
            g.drawImage(logo, 64, 84, 3);
            g.setColor(0xFF0000);
            // Target bar width; at 5 pixels per paint the bar fills after 14 paints, when
            // loadProgress equals 70 exactly and the intro picture takes over. The equality test
            // only works because 70 is a multiple of 5.
            int k = 70;
            g.fillRect(28, 140, k, 8);
            g.setColor(0x000000);
            // The counter advances only when paint runs, so the bar tracks repaints rather than
            // any loading work.
            loadProgress += 5;
            g.fillRect(28, 140, loadProgress, 8);
            if (loadProgress == k)
            {
               state = 1;
               loadProgress = 0;
            }
            return;

        case 1:
            //game logo
            g.drawImage(introImage, 0, 0, 20);
            return;
        case 2:
            //main menu
            g.drawImage(menuImage, 0, 0, 20);
            drawMenu(g, mainMenuItems, menuIndex, 48);
            return;

        case 3:
            //pause menu
            g.drawImage(menuImage, 0, 0, 20);
            drawMenu(g, pauseMenuItems, menuIndex, 48);

            return;

        // Pause menu New Game: clearing inProgress makes the bike-selection case show its screen
        // instead of resuming the game.
        case 21:
             //Abandon
        midlet.game.inProgress = false;
            state = 10;
            return;

        case 22:
            //back to main menu
            menuIndex = 0;
            state = 2;
            return;

        // Pause menu Exit goes through the same exit case as the main menu's Exit item.
        case 23:
            state = 16;
            return;

        // Top-five table: a header row plus five rows read from midlet.records, so names and
        // scores must each hold at least five entries. Rows are 15 pixels apart, with a red rule
        // under each.
        case 13:

            g.drawImage(menuImage, 0, 0, 20);
            String[] col1 =
            {"Top5", "1", "2", "3", "4", "5"};
            String[] col2 =
            {"Name", midlet.records.names[0], midlet.records.names[1], midlet.records.names[2], midlet.records.names[3],
             midlet.records.names[4]};
            String[] col3 =
            {"Score", midlet.records.scores[0] + "", midlet.records.scores[1] + "", midlet.records.scores[2] + "",
             midlet.records.scores[3] + "", midlet.records.scores[4] + ""};
            for (int j = 0; j < col2.length; j++)
            {
                // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
                g.setFont(Font.getFont(0, 0, 8));
                g.setColor(0xFFFFFF);
                g.drawString(col1[j], 26, 60 + 15 * j, 17);
                g.drawString(col2[j], 56, 60 + 15 * j, 17);
                g.drawString(col3[j], 90, 60 + 15 * j, 17);
                g.setColor(0xFF0000);
                g.drawLine(12, 72 + 15 * j, 104, 72 + 15 * j);
            }
            return;

        // Prompt before the global fetch; '*' or key code -6 starts it and '#' or -7 goes back,
        // both handled in keyPressed's default branch.
        case 14:

            g.drawImage(menuImage, 0, 0, 20);
            drawLines(g, globalInfoLines, 64, 60, 12);
            Text.drawText(g, "(#)Back", 100, 140, 20, Text.normalFont);
            Text.drawText(g, "Continue(*)", 30, 140, 20, Text.normalFont);
            return;

        case 15:

            g.drawImage(menuImage, 0, 0, 20);
            drawLines(g, didYouKnowLines, 64, 50, 10);
            return;

        // Stops the music, then calls destroyApp and notifyDestroyed on the MIDlet.
        case 16:

            try
            {
                player.stop();
            }

            catch (Exception e)
            {
            }

            midlet.destroyApp(false);
            midlet.notifyDestroyed();
            return;

        // Starts a fresh race: it releases the images, resets and initialises the game, and
        // switches the display to the game. State 30 sets this code, so its loading text is
        // painted first.
        case 31:

            releaseImages();
            midlet.game.reset();
            midlet.game.init();
            midlet.game.finished = false;
            midlet.screenState.current = 1;
            midlet.game.inProgress = false;
            midlet.display.setCurrent(midlet.game);
            return;

        // Pause menu Continue reuses the bike-selection case, which resumes the game while one is
        // in progress.
        case 20:

            state = 10;
            return;

        // Practice or race choice; Race carries a lock while records.raceUnlocked is 0, and
        // keyPressed only moves to Race when it is 1.
        case 19:

            //game modes

            g.drawImage(crowdImage, 0, -8, 20);
            g.drawImage(bg1, 0, 72, 20);
            g.drawImage(bg1, 115, 72, 20);
            g.drawImage(bg2, 0, 24, 20);
            g.drawImage(bg2, 49, 24, 20);
            g.drawImage(bg2, 98, 24, 20);
            g.drawImage(bg3, 0, 119, 20);
            g.drawImage(bg3, 125, 119, 20);
            g.drawImage(titleImage, 64, 0, 17);
            g.setColor(0x000000);
            g.fillRect(10, 70, 108, 20);
            g.fillRect(10, 115, 108, 20);
            
            if(modeIndex ==0){
                Text.drawText(g, "Practice", 64, 78, 20, Text.selectedFont);
                Text.drawText(g, "Race", 64, 123, 20, Text.normalFont);   
            }
            else{
                Text.drawText(g, "Practice", 64, 78, 20, Text.normalFont);
                Text.drawText(g, "Race", 64, 123, 20, Text.selectedFont);   
            }       
                    
            if (midlet.records.raceUnlocked == 0)

                g.drawImage(lockImage, 90, 118, 20);

        return;

        // Reached through Continue with a game in progress: it stops the music, releases the
        // images and returns to the game after init but without the reset call that state 31
        // makes.
        case 10:

            //Bike selection
            if (midlet.game.inProgress)
            {
                try
                {
                    player.stop();
                }

                catch (Exception e)
                {
                }
                releaseImages();
                midlet.game.init();
                midlet.game.finished = false;
                midlet.game.inProgress = false;
                midlet.game.finished = false;
                midlet.screenState.current = 1;
                midlet.display.setCurrent(midlet.game);
                return;
            }

            g.drawImage(menuImage, 0, 0, 20);
            Text.drawText(g, "Select Bike", 64, 60, 20, Text.normalFont);

            // A bikeIndex outside 0..3 draws no bike.
            switch (bikeIndex)
            {
            case 0:

                g.drawImage(bikeImage, 64, 90, 17);
                break;

            case 1:

                g.drawImage(bike1, 64, 90, 17);
                break;

            case 2:

                g.drawImage(bike2, 64, 90, 17);
                break;

            case 3:

                g.drawImage(bike3, 64, 90, 17);
                break;

            default:

                break;
            }
            
            g.setColor(0xffffff);
            g.drawRect(34, 80, 60, 60);
            g.drawImage(rightArrow, 104, 100, 17);
            g.drawImage(leftArrow, 24, 100, 17);

            return;

        // The toggle runs when painted: it flips soundOff, stops or starts the player, relabels
        // main-menu item 2, returns to the main menu and asks for another paint to show it.
        case 12:

            //Sound toggle
            if (soundOff == 0)
            {
                try
                {
                    player.stop();
                }

                catch (Exception e)
                {
                }
                soundOff = 1;
                mainMenuItems[2] = "Sound OFF";
                state = 2;
                repaint();
                return;
            }
            else
            {
                try
                {
                    player.start();
                }

                catch (Exception e)
                {
                }
                soundOff = 0;
                mainMenuItems[2] = "Sound ON";
                state = 2;
                repaint();
                return;
            }

        // Stops the music and draws the loading text, then sets 31 so the next paint starts the
        // race.
        case 30:

            //loading
            try
            {
                player.stop();
            }

            catch (Exception e)
            {
            }
            g.setColor(0, 0, 0);
            g.drawRect(0, 0, 176, 208);
            Text.drawText(g, "loading...", 88, 190, 20, Text.normalFont);
            state = 31;
            return;

        case 11:

            //Instructions
            g.drawImage(menuImage, 0, 0, 20);
            if (instructionPage == 0)
            {
                for (int j = 0; j < 8; j++)
                    Text.drawText(g, instructionLines[j], 64, 60 + j * 10, 20, Text.normalFont);

                Text.drawText(g, "{", 64, 145, 20, Text.normalFont);
                return;
            }

            for (int j = 8; j < instructionLines.length; j++)
                Text.drawText(g, instructionLines[j], 64, 60 + (j - 8) * 10, 20, Text.normalFont);

            Text.drawText(g, "}", 64, 145, 20, Text.normalFont);
            return;

        case 28:

            //high score

            g.drawImage(menuImage, 0, 0, 20);
            // Five rows start at scoreScroll, and rows past the array or holding null are left
            // empty; with 8 entries and scoreScroll 5, rows show entries 5, 6 and 7 and then two
            // empty rows.
            Text.drawText(g, "GLOBAL SCORECARD", 64, 50, 20, Text.normalFont);

            for (int j = 0; j < 5; j++)
            {
                g.setColor(255, 0, 0);
                g.drawLine(12, 72 + 10 + 15 * j, 104, 72 + 10 + 15 * j);
                if (globalScores != null && j + scoreScroll < globalScores.length && globalScores[j + scoreScroll] != null)
                    Text.drawText(g, globalScores[j + scoreScroll], 64, 70 + 15 * j, 20, Text.normalFont);
            }

            // The markers show whether scrolling up (scoreScroll above 0) or down (below 5) is
            // possible; the limit of 5 does not depend on globalScores.length.
            if (scoreScroll > 0)
                Text.drawText(g, "}", 64, 151, 20, Text.normalFont);

            if (scoreScroll < 5)
                Text.drawText(g, "{", 64, 145, 20, Text.normalFont);

            return;
            
        case 29:

            //submit score

            g.drawImage(menuImage, 0, 0, 20);
            // Offer to submit; keyPressed handles '*' or -6 as yes and '#' or -7 as no.
            drawLines(g, submitInfoLines, 64, 64, 10);
            Text.drawText(g, "(#)No", 100, 140, 20, Text.normalFont);
            Text.drawText(g, "Yes(*)", 30, 140, 20, Text.normalFont);
            return;

        // One digit image per decimal digit in 26-pixel steps, with the first digit 13 pixels
        // further left for each extra digit: 51 for one digit, 38 for two, 25 for three, 12 for
        // four. A score below 0 or above 9999 draws no digits.
        case 32:

            //score card


            g.drawImage(menuImage, 0, 0, 20);
            Text.drawText(g, "YOUR SCORE:", 64, 80, 20, Text.selectedFont);

            if (midlet.game.score >= 0 && midlet.game.score < 10)
                g.drawImage(digitImages[midlet.game.score], 51, 100, 20);
            else if (midlet.game.score >= 10 && midlet.game.score < 100)
            {
                String score = midlet.game.score + "";
                // Score 47 gives "47", so digit images 4 and 7 go at x 38 and 64.
                g.drawImage(digitImages[(Integer.parseInt(score.substring(0, 1)))], 
                            38, 100, 20);
                g.drawImage(digitImages[(Integer.parseInt(score.substring(1)))], 
                            64, 100, 20);
            }

            else if (midlet.game.score >= 100 && midlet.game.score < 1000)
            {
                String score = midlet.game.score + "";
                g.drawImage(digitImages[(Integer.parseInt(score.substring(0, 1)))], 
                            25, 100, 20);
                g.drawImage(digitImages[(Integer.parseInt(score.substring(1, 2)))], 
                            51, 100, 20);
                g.drawImage(digitImages[(Integer.parseInt(score.substring(2)))], 
                            77, 100, 20);
            }

            else if (midlet.game.score >= 1000 && midlet.game.score < 10000)
            {
                String score = midlet.game.score + "";
                g.drawImage(digitImages[(Integer.parseInt(score.substring(0, 1)))], 
                            12, 100, 20);
                g.drawImage(digitImages[(Integer.parseInt(score.substring(1, 2)))], 
                            38, 100, 20);
                g.drawImage(digitImages[(Integer.parseInt(score.substring(2, 3)))], 
                            64, 100, 20);
                g.drawImage(digitImages[(Integer.parseInt(score.substring(3)))], 
                            90, 100, 20); 
           }
            
            return;  
            // Country picker: a strip of 15 letters above the list of countries for the selected
            // letter, with countryIndex highlighted.
            case 60:

            // selecting country
            
            g.setColor(233 ,233 ,233);
            g.fillRect(0,0,240,320);
            Text.drawTextStyled(g, "select your country", 88, 10, 20, 0, Text.darkFont);
            Text.drawTextStyled(g, "{", 10, 30, 20, 0, Text.selectedFont);
            Text.drawTextStyled(g, "}", 167, 30, 20, 0, Text.selectedFont);
           
            // at most 15 letters are visible; the row scrolls once the selection passes them
            for(int i = 0; i < 15; i++){
                // Past the first 15 letters the strip shifts by letterIndex - 14 and the selection
                // stays in the last slot; letterIndex 20 shows letters 6 to 20 ('g' to 'u') with
                // 'u' highlighted.
                if(letterIndex<15){
                    if(i == letterIndex)
                        Text.drawTextStyled(g, countryLetters[i], 18+i*10, 30, 20, 0, Text.selectedDarkFont);
                    else
                          Text.drawTextStyled(g, countryLetters[i], 18+i*10, 30, 20, 0, Text.darkFont) ;    
                }
                else{
                    if(i == 14) 
                        Text.drawTextStyled(g, countryLetters[i+ (letterIndex-14)], 18+i*10, 30, 20, 0, Text.selectedDarkFont);
                    else
                          Text.drawTextStyled(g, countryLetters[i+ (letterIndex-14)], 18+i*10, 30, 20, 0, Text.darkFont) ;    
                }
            }
            
            // Entries are 10 pixels apart from y 50.
            for(int i = 0; i < countries[letterIndex].length; i++){
                    if(i == countryIndex)
                        Text.drawTextStyled(g, countries[letterIndex][i], 88, 50+i*10, 20, 0, Text.selectedDarkFont);
                    else
                          Text.drawTextStyled(g, countries[letterIndex][i], 88, 50+i*10, 20, 0, Text.darkFont) ;    
                
            }
           
            g.drawImage(buttonImage, 88, 190, 17);
            return;}
    }

    /**
     * Maps the key to a MIDP game action (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8) and updates the
     * current screen. Any exception raised while handling a key is discarded and the key has no
     * further effect.
     */
    public final void keyPressed(int keyCode)
    {
       try{
             switch (getGameAction(keyCode))
            {
            // Menus wrap: on the main menu, index 0 becomes 0 + 6 = 6 (Exit). Practice/race, the
            // instruction page and the scorecard scroll only move toward their first value, and
            // the country list wraps to its last entry.
            case 1:
            case 50:
                if (state == 2)
                    menuIndex = menuIndex <= 0 ? menuIndex + (mainMenuItems.length - 1) : menuIndex - 1;
                else if (state == 3)
                    menuIndex = menuIndex <= 0 ? menuIndex + (pauseMenuItems.length - 1) : menuIndex - 1;
                else if(state == 19){
            if(modeIndex == 1) modeIndex = 0;
        }
        else if(state == 11){ 
                if(instructionPage == 1) instructionPage = 0;
                break;
        }
        else if(state == 28){
               if(scoreScroll>0)
                   scoreScroll--;
               break;    
        }
        else if(state == 60){
            
            countryIndex=  countryIndex<=0? countryIndex+ 
                           (countries[letterIndex].length -1):countryIndex-1;
            }
                break;
                
            // Menus wrap back to 0 after their last item; Race is chosen only while it is
            // unlocked, the scorecard scroll stops at 5 and the country list wraps to 0.
            case 6:
            case 56:
                if (state == 2)
                    menuIndex = menuIndex >= mainMenuItems.length - 1 ? 0 : menuIndex + 1;
                else if (state == 3)
                    menuIndex = menuIndex >= pauseMenuItems.length - 1 ? 0 : menuIndex + 1;
                
                else if(state == 19){
            if((modeIndex == 0) && (midlet.records.raceUnlocked == 1))modeIndex = 1;
        }
        else if(state == 28){
               if(scoreScroll<5)
                   scoreScroll++;
               break;    
        }
                
        else if(state == 11){ 
                if(instructionPage == 0)instructionPage = 1;
                break;
        }
        
                else if(state == 60){
            countryIndex = countryIndex >= countries[letterIndex].length -1 
                           ?0:countryIndex+1;
                break;
            }
           break;
                   
     // FIRE confirms the current screen through handleAction.
     case 8:
     case 53:
               handleAction();
         break;
         
     // Bikes wrap from 0 to 3 and letters from 0 to 25; each letter change sends the country back
     // to the row's first entry.
     case 2:
     case 52:
               if (state == 10)
        bikeIndex = bikeIndex == 0 ? 3 : bikeIndex - 1;
        else if(state == 60){
                   
            letterIndex=  letterIndex<=0? letterIndex+25:letterIndex-1;
                countryIndex = 0;      
        }
    break;
        // Bikes wrap from 3 to 0 and letters from 25 to 0, again resetting the country.
        case 5:
        case 54:
               if(state == 10)
        bikeIndex = bikeIndex == 3 ? 0 : bikeIndex + 1;
        else if(state == 60){
                   letterIndex = letterIndex >= 25 
                           ?0:letterIndex+1;
                countryIndex = 0;      
        }
               break;
               
        default:
            // Raw key codes are checked when the game action matched nothing: 42 and 35 are the
            // '*' and '#' keys, paired with -6 and -7. On screens 14 and 29 they answer yes or no;
            // on other screens -6 and 42 act like FIRE.
            if ((keyCode == -6) && (state == 14) || (keyCode == 
                                42) && (state == 14))
                // The fetch blocks on the network, so it runs on a thread of its own.
                new Thread()
                {
                    public void run()
                    {
                        fetchScores();
                    }
                }.start();
            else if ((keyCode == -7) && (state == 14) || 
                     (keyCode == 35) && (state == 14))
                state = 2;
            
            else if ((keyCode == -6) && (state == 29) || 
                     (keyCode == 42) && (state == 29))
            {
                midlet.scoreForm.submitRequested = true;
                midlet.display.setCurrent(midlet.scoreForm);
            }
            else if ((keyCode == -7) && (state == 29) || 
                     (keyCode == 35) && (state == 29))
            {
                // When all five stored scores are at least this score, the player goes back to the
                // main menu; otherwise the score form opens with submitRequested false.
                if (((midlet.records.scores[0]) >= midlet.game.score) && (midlet.records.scores[1] >= midlet.game.score) && 
                    (midlet.records.scores[2] >= midlet.game.score) && (midlet.records.scores[3] >= midlet.game.score) && 
                    (midlet.records.scores[4] >= midlet.game.score))
                    state = 2;
                else
                {
                    midlet.scoreForm.submitRequested = false;
                    midlet.display.setCurrent(midlet.scoreForm);
                }
            }
            else if ((keyCode == -6) || (keyCode == 42))
            {
                handleAction();
                break;
            }
        }
       }
        catch(Exception e){
        }
        
    }

    // Percent-encodes a value for use in a URL query string
    private static String urlEncode(String value) throws IOException
    {
        // Works on UTF-8 bytes, so a non-ASCII character becomes several escapes, 'é' becoming
        // %C3%A9; a null value is encoded as the text "null" by String.valueOf.
        byte[] bytes = String.valueOf(value).getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF turns the signed byte into 0..255 so both hex lookups stay in
            // range; a space (32) becomes "%20".
            int ch = bytes[i] & 0xFF;
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '_' || ch == '.')
                out.append((char) ch);
            else
            {
                out.append('%');
                out.append("0123456789ABCDEF".charAt(ch >> 4));
                out.append("0123456789ABCDEF".charAt(ch & 0xF));
            }
        }
        return out.toString();
    }

    // One fetch at a time, acting only while the prompt (state 14) is still shown
    private synchronized void fetchScores()
    {
       // Together with synchronized, this check means a queued fetch returns at once when an
       // earlier one has already moved the state off 14.
       if (state != 14)
           return;
       try
            
        {
            responseBuffer = "";
            // The player name and email from the score form go into the query, each
            // percent-encoded.
            String url = "http://www.examplegames.example/backend/globalhighscore1.asp?game=DareDevil&name=" + 
                            urlEncode(midlet.scoreForm.playerName) + "&email=" + urlEncode(midlet.scoreForm.email);
            HttpConnection connection = (HttpConnection) Connector.open(url);
            InputStream inputStream = connection.openInputStream();
            // getLength is -1 when the server sends no length, which selects the read-to-end loop
            // below.
            int length = (int) connection.getLength();
            connection.getResponseCode();
            if (length > 0)
            {

                int b;
                // Each byte becomes one char, so the text is read as single-byte characters, and a
                // known length stops reading after that many bytes.
                for (int i = 0; i < length && (b = inputStream.read()) != -1; i++)
                    responseBuffer += (char) b;
            }
            else
            {
                int k;
                while ((k = inputStream.read()) != -1)
                    responseBuffer += (char) k;
            }
            inputStream.close();
            connection.close();
            parseScores();
        }
        catch (Exception e)
        {
            // A failure returns to the main menu, but only while the prompt is still shown.
            if (state == 14)
                state = 2;
            e.printStackTrace();
        }
    }

    // Entries are separated by "~~"; the entry count follows the '{'
    private void parseScores()
    {
       try
          
        {
            // The count is the text from just after the first '{' to the end; for "A~~B~~{2" it is
            // 2. Without a '{', indexOf gives -1 and the whole response is parsed as the count.
            scoreCount = Integer.parseInt(responseBuffer.substring(responseBuffer.indexOf('{') + 
                                                        1, responseBuffer.length()));
            // every entry is terminated by "~~", so the count cannot exceed half the response length
            if (scoreCount < 1 || scoreCount > responseBuffer.length() / 2)
                return;
            globalScores = new String[scoreCount];
            // Tracing "A~~B~~{2": slot 0 gets "A" and i becomes 1; slot 1 gets "B", and since i
            // equals scoreCount - 1 the screen switches to 28; the leftover "{2" has no "~~", so
            // the loop ends. Extra entries keep overwriting the last slot, while too few leave the
            // state at 14.
            for (int i = 0; responseBuffer.indexOf("~~") != -1; )
            {
                globalScores[i] = responseBuffer.substring(0, responseBuffer.indexOf("~~"));
                responseBuffer = responseBuffer.substring(responseBuffer.indexOf("~~") + 2);
                if (i < scoreCount - 1)
                {
                    i++;
                }
                // The switch to the scorecard happens once the last slot is filled, if the
                // prompt is still shown.
                else if (state == 14)
                {
                    state = 28;
                    midlet.display.setCurrent(midlet.menuCanvas);//highScore
                }
            }

        }
        catch (Exception e)
        {
            // As in fetchScores, a failure returns to the main menu only while the prompt is still
            // shown.
            if (state == 14)
                state = 2;
            e.printStackTrace();
        }
    }
    
    /**
     * Moves from the current screen to the next based on state and the selection; screens without
     * a case, such as 14 and 29, ignore the action.
     */
    private void handleAction()
    {
        switch (state)
        {
        case 1:
            state = 2;
            break;

        case 2:
            // Main menu: index 0 (Start Game) leads to 10 and index 6 (Exit) to 16.
            state = menuIndex + 10;
            break;

        case 3:
            state = menuIndex + 20;
            break;

        case 10:
            state = 19;
            return;

        case 32:

            // A score of 500 or more unlocks Race and saves the records before the submit offer.
            if (midlet.game.score >= 500)
                {
                    midlet.records.raceUnlocked = 1;
                    midlet.records.save();
                }
            
            state = 29;
            break;

        case 28:
            state = 2;
            break;
            
         case 11:
        instructionPage = 0;
        state = 2;
        break;

        case 19:
            state = 30;
            return;

        case 15:
            state = 2;
            break;

        case 13:
            state = 2;
            break;
        
        case 60:
            // Stores the chosen country on the score form, saves its details, and records name,
            // email and country each followed by "::", such as "N::E::Chile::", before saving the
            // records.
            midlet.scoreForm.country = countries[letterIndex][countryIndex];
            midlet.scoreForm.saveDetails();
            midlet.records.userDetails=midlet.scoreForm.playerName + "::"+ midlet.scoreForm.email + "::"+ 
                              midlet.scoreForm.country + "::";
            midlet.records.save();
            // submitRequested, set on screen 29, decides between opening the submit screen with
            // the form's data and returning to the main menu.
            if( midlet.scoreForm.submitRequested){
                midlet.screenState.current = 3;
                midlet.submitScreen.prepare(midlet.scoreForm.data,midlet.scoreForm.playerName);
                midlet.display.setCurrent(midlet.submitScreen);  
            }
            else
             state = 2;
                break;
          }
    }

    public final void resume()
    {
       // Restarts the music unless sound is off or the canvas is on the loading bar (0) or
       // starting a race (30, 31); a null or failing player is ignored, and the canvas is
       // repainted either way.
       try
         {          
                if(soundOff == 0 && state != 0 && state != 30 && state 
                                != 31)
                    {
                        player.start();
                    }            
        }
        catch(Exception e){}
        repaint();
    }  
}
