/*
 * Runs a side-scrolling motocross race on a 128x160 canvas: tick() advances the simulation and
 * requests a repaint, paint() draws the frame, and keyPressed() sets the flags both of them read.
 * Each tick updates the three opponents in race mode 1, steps the animation counters, wraps
 * distance into laps, lifts the player through climb zones and launches it off their ends, rotates
 * sprite frames, and runs the crash and roll-back states. Every course position is an offset from
 * the shared distance and scroll counters. paint() draws sky, tiled parallax layers, course
 * objects, the player, opponents and a HUD, and it also ends tricks by scoring them when their
 * pose timer runs out. loadImages() must fill the image fields, with the chosen bike colour
 * applied by palette, before a race is painted; releaseImages() drops them when control passes
 * back to the menu screen.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All fields are package-private and shared by tick(), paint() and keyPressed(). paint() itself
 * writes score, action, actionTicks and the opponents' stunt fields, so painting also changes game
 * state.
 */
public final class RaceCanvas extends Canvas {
    // Core dependencies
    DareDevil160 game;

    // game flow
    boolean paused, finished, started, inProgress;

    // Opponent riders
    RaceState rider1 = new RaceState();
    /**
     * rider1 to rider3 are passed to drawRider with riderIndex 1, 2 and 3, which decides whose
     * stunt fields a finished trick clears, and they take rows 23, 26 and 29 of the position
     * strip.
     */
    RaceState rider2 = new RaceState();
    RaceState rider3 = new RaceState();

    // camera / scroll state
    int scrollX, playerX, playerY, action, crowdX, hillX, treeX, fenceX, distance;
    /**
     * animFrame cycles 0, 1, 2 in tick(); drawRider shows wheelA for 0 and 1 and wheelB for 2, so
     * the first wheel image is on screen two ticks out of three. It is a field rather than a
     * parameter, so the player and every opponent share one wheel phase.
     */
    int animFrame;

    // lap / score / speed
    int lap, score, speed, controlMode, spriteIndex;

    // jump state machine & animation
    boolean cooldown, airborne;
    /**
     * state is 0 while riding, 1 or 2 for the two mirrored crash tumbles, and 3 while rolling back
     * down a ramp. obstacleHit becomes 1 at a launch and returns to 0 in the landing code, which
     * re-arms the next launch. phaseTicks times the tumble frames and goes no higher than 25.
     */
    int obstacleHit, variant, state, phaseTicks;
    /**
     * horizonShift is added to the y of every world layer and of the riding player; climbing
     * raises it while lowering playerY by the same amount. frameTick picks the mud frame (0 to 7),
     * actionTicks times the player's trick, stepTicks paces rotation at one frame per two ticks,
     * accelTicks paces speed changes at one step per five ticks, and cooldownTicks times the hang
     * after a launch.
     */
    int cooldownTicks, horizonShift, frameTick, actionTicks, stepTicks, accelTicks;

    // images - overlays / backgrounds
    Image crowdImage, bgImage, bg1Image, bg2Image, speedTextImage,
          keysImage, arrowImage, mud1Image, mud2Image, mud3Image,
          finishImage, startPromptImage;

    // images - bike
    Image bikeImage, wheel1Image, wheel2Image;

    // images - obstacles
    Image obstacle1Image, obstacle2Image, obstacle3Image, obstacle4Image;

    // images - crash frames
    Image over1Image, over2Image, over3Image, over4Image;

    // image - rider body
    Image manImage;

    // images - stunt poses
    Image man1aImage, man1bImage, man1cImage, man2aImage, man2bImage, man2cImage;
    Image man3aImage, man3bImage, man4aImage, man4bImage, man5aImage, man5bImage, man5cImage;
    Image man6aImage, man6bImage;

    // sprite sheet frames (36)
    Image[] spriteImages = new Image[36];

    /**
     * The constructor loads nothing, so every image field stays null until loadImages() runs, and
     * paint() draws them without null checks.
     */
    public RaceCanvas(DareDevil160 parent) {
        game = parent;
    }

    // =========================================================================
    // Image / palette helpers
    // =========================================================================

    private Image loadPalettedImage(String path, int[] palette) throws IOException {
        try {
            int size;
            byte[] bytes;
            InputStream inputStream = getClass().getResourceAsStream(path);
            if (inputStream != null) {
                // The stream is read into a buffer sized by available(), which is taken as the
                // whole resource length, and a single read() call is used to fill it.
                size = inputStream.available();
                bytes = new byte[size];
                inputStream.read(bytes);
                inputStream.close();

                // ImageRecolorer.recolor receives the raw file bytes and the palette; the array it
                // returns is decoded from offset 0 with the original byte count as its length.
                return Image.createImage(ImageRecolorer.recolor(bytes, palette), 0, size);
            }

            // A missing resource prints "null" and falls through to return null. Any exception
            // while reading or decoding is caught as well, so callers get null rather than an
            // exception.
            System.out.print("null");
        } catch (Exception exception) {
        }
        return null;
    }

    final void loadImages() {
        try {
            // An exception from any createImage call is caught at the end of this method and stops
            // loading at that call. Fields later in the sequence keep what they held before, which
            // is null after releaseImages().
            crowdImage  = Image.createImage("/crowd0.png");
            bgImage     = Image.createImage("/bg.png");
            bg2Image    = Image.createImage("/bg2.png");
            bg1Image    = Image.createImage("/bg1.png");

            manImage    = Image.createImage("/bike/man.png");
            man1aImage  = Image.createImage("/bike/man1-1.png");
            man1bImage  = Image.createImage("/bike/man1-2.png");
            man1cImage  = Image.createImage("/bike/man1-3.png");
            man2aImage  = Image.createImage("/bike/man2-1.png");
            man2bImage  = Image.createImage("/bike/man2-2.png");
            man2cImage  = Image.createImage("/bike/man2-3.png");
            man3aImage  = Image.createImage("/bike/man3-1.png");
            man3bImage  = Image.createImage("/bike/man3-2.png");
            man4aImage  = Image.createImage("/bike/man4-1.png");
            man4bImage  = Image.createImage("/bike/man4-2.png");
            man5aImage  = Image.createImage("/bike/man5-1.png");
            man5bImage  = Image.createImage("/bike/man5-2.png");
            man5cImage  = Image.createImage("/bike/man5-3.png");
            man6aImage  = Image.createImage("/bike/man6-1.png");
            man6bImage  = Image.createImage("/bike/man6-2.png");

            obstacle1Image = Image.createImage("/obg1.png");
            obstacle2Image = Image.createImage("/obg2.png");
            obstacle3Image = Image.createImage("/obg3.png");
            obstacle4Image = Image.createImage("/obg4.png");

            over1Image = Image.createImage("/bike/over1.png");
            over2Image = Image.createImage("/bike/over2.png");
            over3Image = Image.createImage("/bike/over3.png");

            // UI overlays
            keysImage       = Image.createImage("/keys.png");
            speedTextImage  = Image.createImage("/txt_speed.png");
            arrowImage      = Image.createImage("/arrow.png");
            mud1Image       = Image.createImage("/mud1.png");
            mud2Image       = Image.createImage("/mud2.png");
            mud3Image       = Image.createImage("/mud3.png");
            finishImage     = Image.createImage("/finish.png");
            startPromptImage = Image.createImage("/press5.png");

            // Bike-specific images — recolored using stored index
            switch (game.gameScreen.bikeIndex) {
                // bikeIndex 0 loads the bike files unchanged; 1, 2 and 3 load the same files
                // through loadPalettedImage with a palette per colour. For any other value none of
                // the bike, wheel, over4 or sprite fields is assigned. In every case this method
                // fills only spriteImages slots 0 and 32 to 35.
                case 0:
                    // Default palette: load directly without recolor
                    bikeImage   = Image.createImage("/bike/bike.png");
                    wheel1Image = Image.createImage("/bike/wheel1.png");
                    wheel2Image = Image.createImage("/bike/wheel2.png");
                    over4Image  = Image.createImage("/bike/over4.png");
                    spriteImages[0]  = Image.createImage("/bike/sprite1.png");
                    spriteImages[35] = Image.createImage("/bike/sprite36.png");
                    spriteImages[34] = Image.createImage("/bike/sprite35.png");
                    spriteImages[33] = Image.createImage("/bike/sprite34.png");
                    spriteImages[32] = Image.createImage("/bike/sprite33.png");
                    break;

                case 1: {
                    // The blue, white and green bike palettes (21 entries) match entry for entry
                    // except at indices 2 and 16, which hold each colour's own value. The 16-entry
                    // palettes also differ between colours only at fixed indices: 7 and 14 for
                    // wheel1, 4 and 7 for wheel2, 2, 4 and 5 for over4, and 2 and 5 for the
                    // sprites.
                    int[] blue = { 16777215, 0, 51914, 1184274, 2105376, 3355443,
                            6378496, 3355392, 13421772, 8618883, 8156416, 6250335,
                            6710784, 14342874, 15654400, 15461355, 51914, 11184810,
                            7500402, 2563840, 11176193 };
                    bikeImage   = loadPalettedImage("/bike/bike.png",   blue);
                    wheel1Image = loadPalettedImage("/bike/wheel1.png",  new int[] { 16777215, 2236962, 3355443, 11974163, 3815994, 6710886, 5526612, 51914, 10855845, 8553090, 8355625, 419379, 6710886, 14606046, 51914, 2236962 });
                    wheel2Image = loadPalettedImage("/bike/wheel2.png",  new int[] { 16777215, 3355443, 2171169, 4868682, 51914, 7500402, 10132000, 51914, 6513444, 0, 11842740, 14606046, 14606046, 11974163, 5921370, 0 });
                    over4Image  = loadPalettedImage("/bike/over4.png",   new int[] { 16777215, 0, 51914, 1579032, 51914, 51914, 12303291, 14737632, 3815994, 10982935, 5852184, 4868682, 6710886, 10982935, 13421772, 2631720 });
                    int[] blueSprite = new int[] { 16777215, 14279653, 51914, 9884890, 12303297, 51914, 10066329, 4821700, 7895932, 7499031, 6053214, 4474181, 4801798, 3355443, 2105112, 0 };
                    spriteImages[0]  = loadPalettedImage("/bike/sprite1.png",  blueSprite);
                    spriteImages[35] = loadPalettedImage("/bike/sprite36.png", blueSprite);
                    spriteImages[34] = loadPalettedImage("/bike/sprite35.png", blueSprite);
                    spriteImages[33] = loadPalettedImage("/bike/sprite34.png", blueSprite);
                    spriteImages[32] = loadPalettedImage("/bike/sprite33.png", blueSprite);
                    break;
                }

                case 2: {
                    int[] white = { 16777215, 0, 16777215, 1184274, 2105376, 3355443,
                            6378496, 3355392, 13421772, 8618883, 8156416, 6250335,
                            6710784, 14342874, 15654400, 15461355, 16777215, 11184810,
                            7500402, 2563840, 11176193 };
                    bikeImage   = loadPalettedImage("/bike/bike.png",   white);
                    wheel1Image = loadPalettedImage("/bike/wheel1.png",  new int[] { 16777215, 2236962, 3355443, 11974163, 3815994, 6710886, 5526612, 16777215, 10855845, 8553090, 8355625, 419379, 6710886, 14606046, 16777215, 2236962 });
                    wheel2Image = loadPalettedImage("/bike/wheel2.png",  new int[] { 16777215, 3355443, 2171169, 4868682, 16777215, 7500402, 10132000, 16777215, 6513444, 0, 11842740, 14606046, 14606046, 11974163, 5921370, 0 });
                    over4Image  = loadPalettedImage("/bike/over4.png",   new int[] { 16777215, 0, 16777215, 1579032, 16777215, 16777215, 12303291, 14737632, 3815994, 10982935, 5852184, 4868682, 6710886, 10982935, 13421772, 2631720 });
                    int[] whiteSprite = new int[] { 16777215, 14279653, 16777215, 9884890, 12303297, 16777215, 10066329, 4821700, 7895932, 7499031, 6053214, 4474181, 4801798, 3355443, 2105112, 0 };
                    spriteImages[0]  = loadPalettedImage("/bike/sprite1.png",  whiteSprite);
                    spriteImages[35] = loadPalettedImage("/bike/sprite36.png", whiteSprite);
                    spriteImages[34] = loadPalettedImage("/bike/sprite35.png", whiteSprite);
                    spriteImages[33] = loadPalettedImage("/bike/sprite34.png", whiteSprite);
                    spriteImages[32] = loadPalettedImage("/bike/sprite33.png", whiteSprite);
                    break;
                }

                case 3: {
                    int[] green = { 16777215, 0, 458502, 1184274, 2105376, 3355443,
                            6378496, 3355392, 13421772, 8618883, 8156416, 6250335,
                            6710784, 14342874, 15654400, 15461355, 458502, 11184810,
                            7500402, 2563840, 11176193 };
                    bikeImage   = loadPalettedImage("/bike/bike.png",   green);
                    wheel1Image = loadPalettedImage("/bike/wheel1.png",  new int[] { 16777215, 2236962, 3355443, 11974163, 3815994, 6710886, 5526612, 458502, 10855845, 8553090, 8355625, 419379, 6710886, 14606046, 458502, 2236962 });
                    wheel2Image = loadPalettedImage("/bike/wheel2.png",  new int[] { 16777215, 3355443, 2171169, 4868682, 458502, 7500402, 10132000, 458502, 6513444, 0, 11842740, 14606046, 14606046, 11974163, 5921370, 0 });
                    over4Image  = loadPalettedImage("/bike/over4.png",   new int[] { 16777215, 0, 458502, 1579032, 458502, 458502, 12303291, 14737632, 3815994, 10982935, 5852184, 4868682, 6710886, 10982935, 13421772, 2631720 });
                    int[] greenSprite = new int[] { 16777215, 14279653, 458502, 9884890, 12303297, 458502, 10066329, 4821700, 7895932, 7499031, 6053214, 4474181, 4801798, 3355443, 2105112, 0 };
                    spriteImages[0]  = loadPalettedImage("/bike/sprite1.png",  greenSprite);
                    spriteImages[35] = loadPalettedImage("/bike/sprite36.png", greenSprite);
                    spriteImages[34] = loadPalettedImage("/bike/sprite35.png", greenSprite);
                    spriteImages[33] = loadPalettedImage("/bike/sprite34.png", greenSprite);
                    spriteImages[32] = loadPalettedImage("/bike/sprite33.png", greenSprite);
                    break;
                }
            }

            // Garbage collection is requested once all images are in place, when the byte arrays
            // read by loadPalettedImage are no longer referenced.
            System.gc();
        } catch (Exception exception) {
        }
    }

    /**
     * Nulls every image field and all 36 sprite slots so the images can be collected. paint() and
     * the KEY_STAR handler call it just before telling the menu screen to load its own images.
     * After this, a race paint would draw null images until loadImages() runs again.
     */
    private void releaseImages() {
        crowdImage  = null;
        bgImage     = null;
        bg2Image    = null;
        bg1Image    = null;
        manImage    = null;
        man1aImage  = null;
        man1bImage  = null;
        man1cImage  = null;
        man2aImage  = null;
        man2bImage  = null;
        man2cImage  = null;
        man3aImage  = null;
        man3bImage  = null;
        man4aImage  = null;
        man4bImage  = null;
        man5aImage  = null;
        man5bImage  = null;
        man5cImage  = null;
        man6aImage  = null;
        man6bImage  = null;

        obstacle1Image = null;
        obstacle2Image = null;
        obstacle3Image = null;
        obstacle4Image = null;

        over1Image = null;
        over2Image = null;
        over3Image = null;

        keysImage       = null;
        speedTextImage  = null;
        arrowImage      = null;
        mud1Image       = null;
        mud2Image       = null;
        mud3Image       = null;
        finishImage     = null;
        startPromptImage = null;

        bikeImage   = null;
        wheel1Image = null;
        wheel2Image = null;
        over4Image  = null;

        for (int i = 0; i < 36; i++) {
            spriteImages[i] = null;
        }
    }

    // =========================================================================
    // Race lifecycle
    // =========================================================================

    public final void restart() {
        // A race begins at lap 1 with score 0. tick() advances lap at each 5200-unit wrap and sets
        // finished when lap reaches 4, so a race is three full laps. Clearing started brings back
        // the start prompt and holds tick()'s updates until 5 or key -5 is pressed.
        lap = 1;
        score = 0;
        finished = false;
        started = false;
        initRace();
    }

    /**
     * Opponents are set up only in race mode 1. They start 10, 30 and 60 px ahead, with
     * totalDistance equal to distance, and y 50 matches the player's ground y. Scroll
     * offsets, animation counters and variant are not reset here.
     */
    private void initRace() {
        if (game.gameScreen.raceMode == 1) {
            rider1.resetState();
            rider2.resetState();
            rider3.resetState();
            rider1.totalDistance = 10;
            rider1.distance = 10;
            rider1.y = 50;
            rider1.offset = 25;
            rider1.maxSpeed = 22;
            rider1.accelRate = 7;
            rider2.totalDistance = 30;
            rider2.distance = 30;
            rider2.y = 50;
            rider2.offset = 25;
            rider2.maxSpeed = 20;
            rider2.accelRate = 4;
            rider3.totalDistance = 60;
            rider3.distance = 60;
            rider3.y = 50;
            rider3.offset = 25;
            rider3.maxSpeed = 20;
            rider3.accelRate = 5;
        }
        // The player sits at screen x 40 and ground y 50. Landing in tick(), the mud check in
        // drawRider and the ground tests of the control modes all compare against this 50.
        scrollX = 0;
        playerX = 40;
        playerY = 50;
        action = 0;
        phaseTicks = 0;
        speed = 0;
        // controlMode -2 matches no case of tick()'s control switch, so the bike neither
        // accelerates nor brakes until a press of 5 sets it to 0.
        controlMode = -2;
        spriteIndex = 0;
        // Clearing state, cooldown, airborne and obstacleHit together drops any crash and re-arms
        // the ramp launch. horizonShift 0 puts the scenery back at ground level.
        state = 0;
        cooldown = false;
        airborne = false;
        distance = 0;
        horizonShift = 0;
        obstacleHit = 0;
    }

    // =========================================================================
    // Sprite rendering
    // =========================================================================

    private void drawSpriteFrame(Graphics graphics, int frameIndex, int x, int y, int drawMode) {
        // Only drawMode 0 draws; any other mode draws nothing. frameIndex indexes spriteImages
        // directly and must lie in 0 to 35.
        switch (drawMode) {
            case 0:
                graphics.drawImage(spriteImages[frameIndex], x, y, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    // =========================================================================
    // Rider rendering — used for player (riderIndex=0) and opponents (1/2/3)
    // =========================================================================

    /**
     * Draws a rider (wheels, bike and animated body pose) at screen position (x, y).
     *
     * @param graphics    the graphics context
     * @param pose        0 = riding pose, 1-6 = tricks
     * @param x           screen x position
     * @param y           screen y position
     * @param wheelA      wheel image used for the first animation frames
     * @param wheelB      wheel image used for the remaining animation frames
     * @param bike        bike body image
     * @param mudFrame    counter selecting the mud splash frame
     * @param timer       trick animation counter
     * @param riderIndex  0 = player, 1/2/3 = opponent
     */
    private void drawRider(Graphics graphics, int pose, int x, int y,
                           Image wheelA, Image wheelB, Image bike,
                           int mudFrame, int timer, int riderIndex) {
        // Animate wheels: both wheels alternate between two frames
        if (animFrame <= 1) {
            // The wheels sit 25 px below y, at x and x + 34. The bike body follows at (x + 6, y +
            // 14) and the rider pose after it, so each later image overlaps the earlier ones.
            graphics.drawImage(wheelA, x, y + 25, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(wheelA, x + 34, y + 25, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(wheelB, x, y + 25, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(wheelB, x + 34, y + 25, Graphics.TOP | Graphics.LEFT);
        }

        graphics.drawImage(bike, x + 6, y + 14, Graphics.TOP | Graphics.LEFT);

        switch (pose) {
            case 0: // riding
                // Pose 0 draws the plain rider 16 px right of x. Mud frames 0–1, 2–3 and 4–5 pick
                // mud1, mud2 and mud3, each placed further left and lower than the one before.
                graphics.drawImage(manImage, x + 16, y, Graphics.TOP | Graphics.LEFT);
                // Mud is drawn only when the y passed in is exactly 50. For the player that is
                // playerY + horizonShift; for opponents it is y + horizonShift. mudFrame
                // 6–7 draws no mud.
                if (y == 50) {
                    if (mudFrame < 2) {
                        graphics.drawImage(mud1Image, x - 9, y + 30, Graphics.TOP | Graphics.LEFT);
                    } else if (mudFrame >= 2 && mudFrame < 4) {
                        graphics.drawImage(mud2Image, x - 16, y + 31, Graphics.TOP | Graphics.LEFT);
                    } else if (mudFrame >= 4 && mudFrame < 6) {
                        graphics.drawImage(mud3Image, x - 18, y + 36, Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;

            case 1: { // trick 1
                // Trick 1 timing: timer 0–5 shows man1a, 6–10 man1b, 11–25 man1c, 26–30 man1b and
                // 31–35 man1a. The first paint that sees 36 or more ends the trick. For the player
                // the timer is actionTicks, which tick() raises once per tick while action is
                // nonzero.
                if (timer <= 5) {
                    graphics.drawImage(man1aImage, x + 15, y - 1, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 5 && timer <= 10) {
                    graphics.drawImage(man1bImage, x + 10, y + 2, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 10 && timer <= 25) {
                    graphics.drawImage(man1cImage, x + 4, y + 6, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 25 && timer <= 30) {
                    graphics.drawImage(man1bImage, x + 10, y + 2, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 30 && timer <= 35) {
                    graphics.drawImage(man1aImage, x + 15, y - 1, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Past the last pose the trick ends here, during paint. The player earns the
                    // trick score and action and actionTicks are cleared, while opponents clear
                    // stuntType and stuntTicks. Trick scores rise from 20 to 45 in steps of 5.
                    switch (riderIndex) {
                        // tick() crashes the player (state 1, speed 0) if action is still nonzero
                        // when playerY reaches 50. A trick must therefore run past its last pose
                        // before the bike lands.
                        case 0:
                            score += 20;
                            action = 0;
                            actionTicks = 0;
                            break;
                        case 1:
                            rider1.stuntType = 0;
                            rider1.stuntTicks = 0;
                            break;
                        case 2:
                            rider2.stuntType = 0;
                            rider2.stuntTicks = 0;
                            break;
                        case 3:
                            rider3.stuntType = 0;
                            rider3.stuntTicks = 0;
                            break;
                    }
                }
                break;
            }

            case 2: { // trick 2
                // Trick 2 uses the same 5/10/25/30/35 stage limits as tricks 1 and 5 and scores
                // 25.
                if (timer <= 5) {
                    graphics.drawImage(man2aImage, x + 14, y + 2, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 5 && timer <= 10) {
                    graphics.drawImage(man2bImage, x + 16, y - 9, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 10 && timer <= 25) {
                    graphics.drawImage(man2cImage, x + 16, y - 15, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 25 && timer <= 30) {
                    graphics.drawImage(man2bImage, x + 16, y - 9, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 30 && timer <= 35) {
                    graphics.drawImage(man2aImage, x + 14, y + 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    switch (riderIndex) {
                        case 0:
                            score += 25;
                            action = 0;
                            actionTicks = 0;
                            break;
                        case 1:
                            rider1.stuntType = 0;
                            rider1.stuntTicks = 0;
                            break;
                        case 2:
                            rider2.stuntType = 0;
                            rider2.stuntTicks = 0;
                            break;
                        case 3:
                            rider3.stuntType = 0;
                            rider3.stuntTicks = 0;
                            break;
                    }
                }
                break;
            }

            case 3: { // trick 3
                if (timer <= 5) {
                    // Tricks 3, 4 and 6 have three stages: timer 0–5 is the first pose, 6–20 the
                    // second, and 21–25 the first again. They end from timer 26, sooner than
                    // tricks 1, 2 and 5, and score 30, 35 and 45.
                    graphics.drawImage(man3aImage, x + 13, y, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 5 && timer <= 20) {
                    graphics.drawImage(man3bImage, x + 6, y, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 20 && timer <= 25) {
                    graphics.drawImage(man3aImage, x + 13, y, Graphics.TOP | Graphics.LEFT);
                } else {
                    switch (riderIndex) {
                        case 0:
                            score += 30;
                            action = 0;
                            actionTicks = 0;
                            break;
                        case 1:
                            rider1.stuntType = 0;
                            rider1.stuntTicks = 0;
                            break;
                        case 2:
                            rider2.stuntType = 0;
                            rider2.stuntTicks = 0;
                            break;
                        case 3:
                            rider3.stuntType = 0;
                            rider3.stuntTicks = 0;
                            break;
                    }
                }
                break;
            }

            case 4: { // trick 4
                if (timer <= 5) {
                    graphics.drawImage(man4aImage, x + 14, y + 2, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 5 && timer <= 20) {
                    graphics.drawImage(man4bImage, x + 14, y - 7, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 20 && timer <= 25) {
                    graphics.drawImage(man4aImage, x + 14, y + 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    switch (riderIndex) {
                        case 0:
                            score += 35;
                            action = 0;
                            actionTicks = 0;
                            break;
                        case 1:
                            rider1.stuntType = 0;
                            rider1.stuntTicks = 0;
                            break;
                        case 2:
                            rider2.stuntType = 0;
                            rider2.stuntTicks = 0;
                            break;
                        case 3:
                            rider3.stuntType = 0;
                            rider3.stuntTicks = 0;
                            break;
                    }
                }
                break;
            }

            case 5: { // trick 5
                if (timer <= 5) {
                    graphics.drawImage(man5aImage, x + 14, y + 3, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 5 && timer <= 10) {
                    // Trick 5's middle poses are placed left of x, at x − 1 and x − 5, while every
                    // other trick pose is drawn right of x.
                    graphics.drawImage(man5bImage, x - 1, y + 4, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 10 && timer <= 25) {
                    graphics.drawImage(man5cImage, x - 5, y - 4, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 25 && timer <= 30) {
                    graphics.drawImage(man5bImage, x - 1, y + 4, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 30 && timer <= 35) {
                    graphics.drawImage(man5aImage, x + 14, y + 3, Graphics.TOP | Graphics.LEFT);
                } else {
                    switch (riderIndex) {
                        case 0:
                            score += 40;
                            action = 0;
                            actionTicks = 0;
                            break;
                        case 1:
                            rider1.stuntType = 0;
                            rider1.stuntTicks = 0;
                            break;
                        case 2:
                            rider2.stuntType = 0;
                            rider2.stuntTicks = 0;
                            break;
                        case 3:
                            rider3.stuntType = 0;
                            rider3.stuntTicks = 0;
                            break;
                    }
                }
                break;
            }

            case 6: { // trick 6
                if (timer <= 5) {
                    graphics.drawImage(man6aImage, x + 15, y + 2, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 5 && timer <= 20) {
                    graphics.drawImage(man6bImage, x + 16, y + 1, Graphics.TOP | Graphics.LEFT);
                } else if (timer > 20 && timer <= 25) {
                    graphics.drawImage(man6aImage, x + 15, y + 2, Graphics.TOP | Graphics.LEFT);
                } else {
                    switch (riderIndex) {
                        case 0:
                            score += 45;
                            action = 0;
                            actionTicks = 0;
                            break;
                        case 1:
                            rider1.stuntType = 0;
                            rider1.stuntTicks = 0;
                            break;
                        case 2:
                            rider2.stuntType = 0;
                            rider2.stuntTicks = 0;
                            break;
                        case 3:
                            rider3.stuntType = 0;
                            rider3.stuntTicks = 0;
                            break;
                    }
                }
                break;
            }
        }
    }

    // =========================================================================
    // Main paint method
    // =========================================================================

    public final void paint(Graphics graphics) {
        // --- Paused overlay ---
        if (paused) {
            // While paused only the grey box and "PAUSE" are drawn, and the method returns before
            // the screen clear, so nothing else is drawn in this paint.
            graphics.setColor(158, 158, 158);
            graphics.fillRect(5, 60, 118, 20);
            FontRenderer.drawText(graphics, "PAUSE", 64, 67, Graphics.TOP | Graphics.LEFT, FontRenderer.font);
            return;
        }

        // --- Finished: return to main menu ---
        if (finished) {
            // tick() sets finished when the fourth lap starts, and the handover to the menu
            // happens in the next paint. Releasing first means this canvas's images are dropped
            // before the menu screen loads its own.
            releaseImages();
            game.gameScreen.loadImages();
            game.gameScreen.mainMenuItems[0] = "Start Game";
            game.gameScreen.screenState = 32;
            game.timerTask.taskId = 0;
            game.display.setCurrent(game.gameScreen);
            return;
        }

        // The whole 128x160 area is cleared to black, and the black shows wherever no layer covers
        // it.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 160);

        // --- Sky layers (3-tone gradient) ---
        graphics.setColor(0, 0x8a, 0xcb);
        // The sky bands span y −68 to −8 plus horizonShift, so on flat ground all three are above
        // the screen. Climbing raises horizonShift and brings them into view: at horizonShift 30
        // the third band covers y 2 to 21.
        graphics.fillRect(0, -68 + horizonShift, 128, 20);
        graphics.setColor(0x20, 166, 0xff);
        graphics.fillRect(0, -48 + horizonShift, 128, 20);
        graphics.setColor(0x65, 0xba, 0xf3);
        graphics.fillRect(0, -28 + horizonShift, 128, 20);

        // --- Crowd (3 tiles, parallax) ---
        graphics.drawImage(crowdImage, -188 - crowdX, -15 + horizonShift, Graphics.TOP | Graphics.LEFT);
        // Crowd tiles are 188 apart, matching the wrap of crowdX in tick().
        graphics.drawImage(crowdImage,   0 - crowdX, -15 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(crowdImage, 188 - crowdX, -15 + horizonShift, Graphics.TOP | Graphics.LEFT);

        // --- Background (4 tiles) ---
        graphics.drawImage(bgImage, -115 - hillX, 40 + horizonShift, Graphics.TOP | Graphics.LEFT);
        // The tiles are 115 apart, matching the wrap of hillX at 115 in tick(), so a wrap moves
        // every tile by exactly one spacing.
        graphics.drawImage(bgImage,   0 - hillX, 40 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(bgImage,  115 - hillX, 40 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(bgImage,  230 - hillX, 40 + horizonShift, Graphics.TOP | Graphics.LEFT);

        // --- Second background layer (6 tiles) ---
        graphics.drawImage(bg2Image,  -98 - treeX, -6 + horizonShift, Graphics.TOP | Graphics.LEFT);
        // These tiles follow treeX, which tick() wraps at 49 in either direction.
        graphics.drawImage(bg2Image,  -49 - treeX, -6 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(bg2Image,    0 - treeX, -6 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(bg2Image,   49 - treeX, -6 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(bg2Image,   98 - treeX, -6 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(bg2Image,  144 - treeX, -6 + horizonShift, Graphics.TOP | Graphics.LEFT);

        // --- Foreground strip (4 tiles) ---
        graphics.drawImage(bg1Image, -125 - fenceX, 87 + horizonShift, Graphics.TOP | Graphics.LEFT);
        // The foreground strip sits at y 87 with 125 spacing, the same value at which tick() wraps
        // fenceX.
        graphics.drawImage(bg1Image,   0 - fenceX, 87 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(bg1Image, 125 - fenceX, 87 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(bg1Image, 250 - fenceX, 87 + horizonShift, Graphics.TOP | Graphics.LEFT);

        // --- Finish lines and obstacles along the lap ---
        graphics.drawImage(finishImage, 0 - distance, 3 + horizonShift, Graphics.TOP | Graphics.LEFT);
        // Course objects are placed at course coordinate minus distance, so they move one pixel
        // per unit of distance and never wrap like the tiled layers. tick() treats distance
        // 400–475, 2190–2265 and 4052–4150 as climb zones and wraps at 5200. For example, at
        // distance 420 this obstacle appears at x 49, just right of the player at x 40.
        graphics.drawImage(obstacle4Image, 469 - distance, 30 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(obstacle2Image, 2264 - distance, 22 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(obstacle4Image, 2423 - distance, 30 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(obstacle1Image, 2352 - distance, 30 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(obstacle3Image, 4122 - distance, 5 + horizonShift, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(finishImage, 4800 - distance, 3 + horizonShift, Graphics.TOP | Graphics.LEFT);

        // =====================================================================
        // PLAYER sprite
        // =====================================================================

        if (state == 1) {
            // Crashed: bike on its side, rider tumbling
            graphics.drawImage(over4Image, playerX + 10, playerY + 30, Graphics.TOP | Graphics.LEFT);
            // Crash frames are drawn without horizonShift. over1, over2 and over3 follow
            // phaseTicks 0–4, 5–9 and 10 onward, at playerY plus 10, 20 and 34. State 1 puts over4
            // 10 px right of the rider frames; state 2 puts over4 at playerX and the rider frames
            // 20, 25 and 30 px right.
            if (phaseTicks < 5) {
                graphics.drawImage(over1Image, playerX, playerY + 10, Graphics.TOP | Graphics.LEFT);
            } else if (phaseTicks >= 5 && phaseTicks < 10) {
                graphics.drawImage(over2Image, playerX, playerY + 20, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(over3Image, playerX, playerY + 34, Graphics.TOP | Graphics.LEFT);
            }
        } else if (state == 2) {
            // Crashed: mirrored placement
            graphics.drawImage(over4Image, playerX, playerY + 30, Graphics.TOP | Graphics.LEFT);
            if (phaseTicks < 5) {
                graphics.drawImage(over1Image, playerX + 20, playerY + 10, Graphics.TOP | Graphics.LEFT);
            } else if (phaseTicks >= 5 && phaseTicks < 10) {
                graphics.drawImage(over2Image, playerX + 25, playerY + 20, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(over3Image, playerX + 30, playerY + 34, Graphics.TOP | Graphics.LEFT);
            }
        } else if (game.gameScreen.raceMode == 1) {
            // Race mode: if sprite frames, draw sprite; else draw bike+body
            if (spriteIndex == 0) {
                // State 0 and state 3 both reach here. spriteIndex 0 draws the composed rider,
                // with action as its pose and actionTicks as its timer. Any other index draws that
                // stored frame, which is why keyPressed resets spriteIndex to 0 when a trick
                // starts.
                drawRider(graphics, action, playerX, playerY + horizonShift, wheel1Image, wheel2Image, bikeImage, frameTick, actionTicks, 0);
            } else {
                drawSpriteFrame(graphics, spriteIndex, playerX, playerY + horizonShift, 0);
            }
        } else {
            // Other modes
            if (spriteIndex == 0) {
                drawRider(graphics, action, playerX, playerY + horizonShift, wheel1Image, wheel2Image, bikeImage, frameTick, actionTicks, 0);
            } else {
                drawSpriteFrame(graphics, spriteIndex, playerX, playerY + horizonShift, 0);
            }
        }

        // =====================================================================
        // ENEMY riders (race mode)
        // =====================================================================

        if (game.gameScreen.raceMode == 1) {
            // The arrow is positioned from playerY without horizonShift, 20 px right of the
            // player's x and 15 px above it.
            graphics.drawImage(arrowImage, playerX + 20, playerY - 15, Graphics.TOP | Graphics.LEFT);
            if (rider1.spriteIndex == 0) {
                // Opponents are placed at totalDistance minus scrollX, at their own y. Sprite
                // index 0 draws the full rider; any other index draws a sprite frame.
                drawRider(graphics, rider1.stuntType, rider1.totalDistance - scrollX, rider1.y + horizonShift,
                          wheel1Image, wheel2Image, bikeImage, rider1.mudFrame, rider1.stuntTicks, 1);
            } else {
                drawSpriteFrame(graphics, rider1.spriteIndex, rider1.totalDistance - scrollX, rider1.y + horizonShift, 0);
            }

            if (rider2.spriteIndex == 0) {
                drawRider(graphics, rider2.stuntType, rider2.totalDistance - scrollX, rider2.y + horizonShift,
                          wheel1Image, wheel2Image, bikeImage, rider2.mudFrame, rider2.stuntTicks, 2);
            } else {
                drawSpriteFrame(graphics, rider2.spriteIndex, rider2.totalDistance - scrollX, rider2.y + horizonShift, 0);
            }

            if (rider3.spriteIndex == 0) {
                drawRider(graphics, rider3.stuntType, rider3.totalDistance - scrollX, rider3.y + horizonShift,
                          wheel1Image, wheel2Image, bikeImage, rider3.mudFrame, rider3.stuntTicks, 3);
            } else {
                drawSpriteFrame(graphics, rider3.spriteIndex, rider3.totalDistance - scrollX, rider3.y + horizonShift, 0);
            }
        }

        // =====================================================================
        // HUD
        // =====================================================================

        graphics.drawImage(keysImage, 0, 94, Graphics.TOP | Graphics.LEFT);

        // Top bar (black strip above HUD)
        graphics.setColor(0, 0, 0);
        // The black top bar is drawn after the world and riders, so it hides anything that reaches
        // y 0 to 19, including the upper sky bands once they scroll into view.
        graphics.fillRect(0, 0, 128, 20);

        // Race-mode sub-HUD (rider position track)
        if (game.gameScreen.raceMode == 1) {
            // Info strip
            graphics.setColor(204, 153, 51);
            // The strip spans y 20 to 30. The lines at 22, 25, 28 and 31 separate the 2-px marker
            // rows at 20, 23, 26 and 29.
            graphics.fillRect(0, 20, 176, 11);

            // Grid lines
            graphics.setColor(0, 0, 0);
            graphics.drawLine(0, 22, 176, 22);
            graphics.drawLine(0, 25, 176, 25);
            graphics.drawLine(0, 28, 176, 28);
            graphics.drawLine(0, 31, 176, 31);

            // Player marker color based on bikeIndex
            switch (game.gameScreen.bikeIndex) {
                case 0: graphics.setColor(255, 255, 0); break; // default: yellow
                case 1: graphics.setColor(0, 0, 255);   break; // blue
                case 2: graphics.setColor(255, 255, 255); break; // white
                case 3: graphics.setColor(0, 255, 0);   break; // green
            }
            // The player's marker x is (distance + 50) / 38 with integer division; at distance
            // 1850 it sits at x 50. Opponents use their own distance / 38 without the offset.
            graphics.fillRect((distance + 50) / 38, 20, 2, 2);

            // Rider 1
            if (game.gameScreen.bikeIndex == 1) {
                // Each opponent has a default marker colour: blue, white or green. When the
                // player's bikeIndex picks that same colour, that opponent's marker turns yellow,
                // the player's default, so for bikeIndex 0 to 3 no two markers share a colour.
                graphics.setColor(255, 255, 0);
            } else {
                graphics.setColor(0, 0, 255);
            }
            graphics.fillRect(rider1.distance / 38, 23, 2, 2);

            // Rider 2
            if (game.gameScreen.bikeIndex == 2) {
                graphics.setColor(255, 255, 0);
            } else {
                graphics.setColor(255, 255, 255);
            }
            graphics.fillRect(rider2.distance / 38, 26, 2, 2);

            // Rider 3
            if (game.gameScreen.bikeIndex == 3) {
                graphics.setColor(255, 255, 0);
            } else {
                graphics.setColor(0, 255, 0);
            }
            graphics.fillRect(rider3.distance / 38, 29, 2, 2);
        }

        // Lap indicator
        graphics.drawImage(speedTextImage, 0, 5, Graphics.TOP | Graphics.LEFT);
        // The lap counter is drawn at (110, 110), below the world area; the score uses the
        // separate score font at the right end of the top bar.
        FontRenderer.drawText(graphics, lap + "/3", 110, 110, Graphics.TOP | Graphics.LEFT, FontRenderer.font);
        FontRenderer.drawText(graphics, "" + score, 100, 6, 0, FontRenderer.scoreFont);

        // Speed bar (16 segments)
        graphics.setColor(255, 0, 0);
        // speed runs from 0 to 16, so red segments show the current speed and blue ones fill the
        // rest of the 16 slots, 4 px apart from x 35. At speed 5, red covers the slots at x 35 to
        // 51 and blue starts at 55.
        for (int i = 0; i < speed; i++) {
            graphics.fillRect(35 + 4 * i, 6, 3, 7);
        }
        graphics.setColor(0, 0, 255);
        for (int i = speed; i < 16; i++) {
            graphics.fillRect(35 + 4 * i, 6, 3, 7);
        }

        // Start prompt overlay
        if (!started) {
            // The prompt box stays until the first press of 5 or key −5 sets started.
            graphics.setColor(0, 0, 0);
            graphics.fillRect(17, 47, 95, 29);
            graphics.drawImage(startPromptImage, 64, 52, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // =========================================================================
    // Input
    // =========================================================================

    public final void keyPressed(int key) {
        // The input keys only set flags that tick() applies on its next run; * and # act at once
        // instead.
        switch (key) {
            case -5: // fire key
            case Canvas.KEY_NUM5: // start accelerating
                // The first press only dismisses the start prompt. Later presses select
                // controlMode 0, which accelerates and straightens the bike, and they are ignored
                // unless state is 0, that is during a crash or roll-back.
                if (!started) {
                    started = true;
                    return;
                }
                if (state == 0) {
                    controlMode = 0;
                }
                return;

            case Canvas.KEY_NUM0: // unused
                return;

            case Canvas.KEY_NUM1: // trick 1
                // A trick starts only in the air, with no trick running and no crash. Setting
                // spriteIndex to 0 makes paint() draw the composed rider, so the trick pose
                // replaces any rotation frame. Keys 2, 3, 7, 8 and 9 follow the same rule for
                // tricks 2 to 6.
                if (airborne && action == 0 && state == 0) {
                    action = 1;
                    spriteIndex = 0;
                }
                return;

            case Canvas.KEY_NUM2: // trick 2
                if (airborne && action == 0 && state == 0) {
                    action = 2;
                    spriteIndex = 0;
                }
                return;

            case Canvas.KEY_NUM3: // trick 3
                if (airborne && action == 0 && state == 0) {
                    action = 3;
                    spriteIndex = 0;
                }
                return;

            case Canvas.KEY_NUM7: // trick 4
                if (airborne && action == 0 && state == 0) {
                    action = 4;
                    spriteIndex = 0;
                }
                return;

            case Canvas.KEY_NUM8: // trick 5
                if (airborne && action == 0 && state == 0) {
                    action = 5;
                    spriteIndex = 0;
                }
                return;

            case Canvas.KEY_NUM4: // unused
            case Canvas.KEY_NUM6: // unused
                return;

            case Canvas.KEY_NUM9: // trick 6
                if (airborne && action == 0 && state == 0) {
                    action = 6;
                    spriteIndex = 0;
                }
                return;

            case Canvas.KEY_STAR: // pause and go to the menu
                // Leaving for the menu sets paused and releases this canvas's images. Within this
                // class only # clears paused again, so after returning tick() makes no updates and
                // paint() shows the pause box until # is pressed.
                inProgress = true;
                paused = true;
                releaseImages();
                game.gameScreen.loadImages();
                game.gameScreen.mainMenuItems[0] = "Continue Game";
                game.gameScreen.menuCursor = 0;
                game.gameScreen.screenState = 3;
                game.timerTask.taskId = 0;
                game.display.setCurrent(game.gameScreen);
                return;

            case Canvas.KEY_POUND: // toggle pause
                // Toggling pause freezes or resumes tick()'s updates. repaint() is called at once
                // so the pause box appears or disappears without waiting for the next tick.
                paused = !paused;
                repaint();
                return;

            default:
                return;
        }
    }

    // =========================================================================
    // Tick / physics loop
    // =========================================================================

    public final void tick() {
        // Tick race state for NPCs
        if (!finished && !paused && started) {
            // Everything below runs only after the start press and while the race is neither
            // paused nor finished. The repaint() at the end runs on every call regardless.
            if (game.gameScreen.raceMode == 1) {
                rider1.updateState();
                rider2.updateState();
                rider3.updateState();
            }

            // Mud splash frame alternation
            if (!airborne && action == 0) {
                // frameTick cycles 0 to 7 only on the ground with no trick running, so the mud
                // animation freezes in the air. drawRider shows mud for 0 to 5 and none for 6 and
                // 7.
                frameTick++;
                if (frameTick == 8) {
                    frameTick = 0;
                }
            }

            animFrame++;
            if (animFrame == 3) {
                animFrame = 0;
            }

            if (action != 0) {
                // actionTicks is the player's trick timer. drawRider clears it when the pose
                // sequence ends, and the crash reset clears it too; nothing here does.
                actionTicks++;
            }

            // Lap completion — map length 5200 px
            if (distance >= 5200) {
                // Subtracting instead of zeroing keeps any overshoot, so distance 5203 becomes 3.
                // The lap bonuses are 100, 200 and 300 on reaching laps 2, 3 and 4. Reaching lap 4
                // sets finished, which makes the next paint leave for the menu.
                distance -= 5200;
                if (lap != 4) {
                    lap++;
                    if (lap == 2) {
                        score += 100;
                    } else if (lap == 3) {
                        score += 200;
                    } else if (lap == 4) {
                        score += 300;
                        finished = true;
                    }
                }
            }

            switch (state) {
                case 1:
                case 2: {
                    // Crash animation; reset the player after 25 ticks
                    phaseTicks++;
                    // phaseTicks also drives the crash frames in paint(). At 25 the player is set
                    // upright at zero speed with controlMode −2, so 5 must be pressed again before
                    // the bike moves. distance keeps its value.
                    if (phaseTicks == 25) {
                        action = 0;
                        phaseTicks = 0;
                        speed = 0;
                        controlMode = -2;
                        spriteIndex = 0;
                        actionTicks = 0;
                        state = 0;
                        cooldown = false;
                        airborne = false;
                        horizonShift = 0;
                    }
                    break;
                }
                // State 3 moves everything backward by speed / 2 per tick; speed is set to 16 on
                // entering this state, so each step is 8 units. Inside a climb zone playerY
                // increases, undoing the climb, and horizonShift drops but not below 0. The scroll
                // offsets wrap at their negative tile spacings, mirroring the forward wraps below.
                case 3: {
                    // Rolling back down a ramp at speed/2
                    if (distance > 400 && distance <= 475
                            || distance > 2190 && distance <= 2265
                            || distance > 4052 && distance <= 4150) {
                        playerY += speed / 2;
                    }
                    horizonShift -= speed / 2;
                    if (horizonShift < 0) {
                        horizonShift = 0;
                    }
                    distance -= speed / 2;
                    scrollX -= speed / 2;
                    crowdX -= speed / 2;
                    hillX -= speed / 2;
                    treeX -= speed / 2;
                    fenceX -= speed / 2;
                    if (fenceX <= -125) {
                        fenceX += 125;
                    }
                    if (treeX <= -49) {
                        treeX += 49;
                    }
                    if (hillX <= -115) {
                        hillX += 115;
                    }
                    if (crowdX <= -188) {
                        crowdX += 188;
                        if (variant == 0) {
                            variant = 1;
                        } else if (variant == 1) {
                            variant = 2;
                        } else {
                            variant = 0;
                        }
                    }
                    break;
                }
            }

            // Leaving a ramp lip — launch into the air
            if (distance > 475 && distance <= 485 && !cooldown && obstacleHit == 0) {
                // The launch windows are the 10 units just past each climb zone's end. Forward
                // steps are at most 8 (speed 16 / 2), so the bike cannot step over a window. A
                // launch lifts playerY by the full speed and raises horizonShift to match, and
                // obstacleHit blocks a second launch until landing clears it.
                cooldown = true;
                airborne = true;
                playerY -= speed;
                horizonShift += speed;
                obstacleHit = 1;
            }
            if (distance > 2265 && distance <= 2275 && !cooldown && obstacleHit == 0) {
                cooldown = true;
                airborne = true;
                playerY -= speed;
                horizonShift += speed;
                obstacleHit = 1;
            }
            if (distance > 4140 && distance <= 4150 && !cooldown && obstacleHit == 0) {
                cooldown = true;
                airborne = true;
                playerY -= speed;
                horizonShift += speed;
                obstacleHit = 1;
            }

            // Tilt the bike up while climbing a ramp
            if (distance > 400 && distance <= 410 && !cooldown
                    || distance > 2190 && distance <= 2200 && !cooldown
                    || distance > 4052 && distance <= 4062 && !cooldown) {
                // Climbing tilts the bike through frames 35, 34, 33 and 32 across four sub-ranges
                // of each climb zone; the first three are 10 units long and the last runs to the
                // zone's end. Each step fires only from the frame before it, so the sequence
                // starts only from frame 0 and stops if spriteIndex was changed in between.
                if (spriteIndex == 0) {
                    spriteIndex = 35;
                }
            } else if (distance > 410 && distance <= 420 && !cooldown
                    || distance > 2200 && distance <= 2210 && !cooldown
                    || distance > 4062 && distance <= 4072 && !cooldown) {
                if (spriteIndex == 35) {
                    spriteIndex = 34;
                }
            } else if (distance > 420 && distance <= 430 && !cooldown
                    || distance > 2210 && distance <= 2220 && !cooldown
                    || distance > 4072 && distance <= 4082 && !cooldown) {
                if (spriteIndex == 34) {
                    spriteIndex = 33;
                }
            } else if (distance > 430 && distance <= 475 && !cooldown
                    || distance > 2220 && distance <= 2265 && !cooldown
                    || distance > 4082 && distance <= 4150 && !cooldown) {
                if (spriteIndex == 33) {
                    spriteIndex = 32;
                }
            }

            // Re-arm jump cooldown after cooldownTicks frames
            if (cooldown) {
                cooldownTicks++;
                // 6 * speed / 2 evaluates left to right as 3 × speed, so at speed 10 the cooldown
                // lasts 30 ticks. While cooldown holds, the climb and fall branches below are
                // skipped, keeping the bike at its launch height while the course keeps scrolling.
                if (cooldownTicks == 6 * speed / 2) {
                    cooldown = false;
                    cooldownTicks = 0;
                }
            }

            // Climb ramps, fall back to the ground and scroll forward
            if (speed / 2 > 0 && state == 0) {
                // Movement needs a speed of at least 2, because speed / 2 is the step; at speed 1
                // the bike stays still. Climbing lowers playerY and raises horizonShift by the
                // same step, so the drawn y (playerY + horizonShift) stays fixed while the scenery
                // moves down.
                if (distance > 400 && distance <= 475 && !cooldown) {
                    playerY -= speed / 2;
                    horizonShift += speed / 2;
                } else if (distance > 2190 && distance <= 2265 && !cooldown) {
                    playerY -= speed / 2;
                    horizonShift += speed / 2;
                } else if (distance > 4052 && distance <= 4150 && !cooldown) {
                    playerY -= speed / 2;
                    horizonShift += speed / 2;
                } else if (playerY <= 50 && !cooldown) {
                    // Outside climb zones the bike descends by the same step. The test playerY <=
                    // 50 also holds on flat ground, where 50 plus the step is clamped straight
                    // back to 50, so this landing code runs on every grounded tick.
                    playerY += speed / 2;
                    horizonShift -= speed / 2;
                    if (horizonShift < 0) {
                        horizonShift = 0;
                    }
                    if (playerY >= 50) {
                        playerY = 50;
                        horizonShift = 0;
                        if (action != 0) {
                            // Landing with a trick still running crashes the player instead of
                            // scoring it.
                            state = 1;
                            speed = 0;
                        }
                        // A landing from a jump selects controlMode 0 and costs a third of the
                        // speed by integer division: speed 12 drops to 8, while speed 2 stays at
                        // 2.
                        if (airborne) {
                            controlMode = 0;
                        }
                        if (airborne) {
                            speed -= speed / 3;
                        }
                        airborne = false;
                        // Clearing obstacleHit here re-arms the launch windows for the next ramp.
                        obstacleHit = 0;
                    }
                }

                // The forward step is added to distance, to scrollX (the reference for opponents'
                // screen x) and to the four parallax offsets; at speed 9 each moves 4 per tick.
                // Each layer offset wraps at its tile spacing, so it stays within one period.
                distance += speed / 2;
                scrollX += speed / 2;
                crowdX += speed / 2;
                hillX += speed / 2;
                treeX += speed / 2;
                fenceX += speed / 2;
                if (fenceX >= 125) {
                    fenceX -= 125;
                }
                if (treeX >= 49) {
                    treeX -= 49;
                }
                if (hillX >= 115) {
                    hillX -= 115;
                }
                if (crowdX >= 188) {
                    crowdX -= 188;
                    if (variant == 0) {
                        variant = 1;
                    } else if (variant == 1) {
                        variant = 2;
                    } else {
                        variant = 0;
                    }
                }
            }

            // Control mode: accelerate / brake / rotation animation
            switch (controlMode) {
                // Mode 1 rotates by lowering spriteIndex one frame per two ticks. In the air it
                // starts from 35, and every tick spent at frame 11 adds 50; each frame is held for
                // two ticks, so one pass through 11 adds 100. On the ground the bike keeps turning
                // toward 0 from frames 1–11 or 25–35, and frames 12–24 at y 50 crash it into state
                // 1.
                case 1: {
                    // Rotating (frame index decreasing)
                    if (airborne) {
                        if (spriteIndex == 0) {
                            spriteIndex = 35;
                        }
                        stepTicks++;
                        if (stepTicks == 2) {
                            spriteIndex--;
                            stepTicks = 0;
                        }
                        if (spriteIndex == 11) {
                            score += 50;
                        }
                    } else if (spriteIndex > 0 && spriteIndex < 12) {
                        stepTicks++;
                        if (stepTicks == 2) {
                            spriteIndex--;
                            stepTicks = 0;
                        }
                    } else if (spriteIndex > 24 && spriteIndex <= 35) {
                        stepTicks++;
                        if (stepTicks == 2) {
                            spriteIndex--;
                            stepTicks = 0;
                        }
                    } else if (spriteIndex >= 12 && spriteIndex <= 24) {
                        if (playerY == 50) {
                            speed = 0;
                            state = 1;
                        }
                    }
                    break;
                }
                // Mode 2 mirrors mode 1 upward: frame 35 wraps to 0, and each tick at frame 23 in
                // the air adds 55, so 110 per pass. On the ground, frames 12–24 at y 50 crash into
                // state 2.
                case 2: {
                    // Rotating (frame index increasing)
                    if (airborne) {
                        if (spriteIndex == 35) {
                            spriteIndex = 0;
                        }
                        stepTicks++;
                        if (stepTicks == 2) {
                            spriteIndex++;
                            stepTicks = 0;
                        }
                        if (spriteIndex == 23) {
                            score += 55;
                        }
                    } else if (spriteIndex == 35) {
                        spriteIndex = 0;
                    } else if (spriteIndex < 35 && spriteIndex > 24) {
                        stepTicks++;
                        if (stepTicks == 2) {
                            spriteIndex++;
                            stepTicks = 0;
                        }
                    } else if (spriteIndex > 0 && spriteIndex < 12) {
                        stepTicks++;
                        if (stepTicks == 2) {
                            spriteIndex++;
                            stepTicks = 0;
                        }
                    } else if (spriteIndex >= 12 && spriteIndex <= 24) {
                        if (playerY == 50) {
                            speed = 0;
                            state = 2;
                        }
                    }
                    break;
                }
                case 0: {
                    // Accelerating
                    if (speed < 16 && state == 0 && !airborne) {
                        // Acceleration adds one speed step every 5 ticks up to 16, and only while
                        // riding on the ground, so going from 0 to 16 takes 80 ticks.
                        accelTicks++;
                        if (accelTicks == 5) {
                            speed++;
                            accelTicks = 0;
                        }
                    }
                    // At ground level the bike straightens the short way. Frames 1–11 count down
                    // to 0, and frames 25–34 count up to 35, which is turned into 0 in the same
                    // tick. Frames 12–24 crash into state 2.
                    if (playerY == 50) {
                        if (spriteIndex > 0 && spriteIndex < 12) {
                            stepTicks++;
                            if (stepTicks == 2) {
                                spriteIndex--;
                                stepTicks = 0;
                            }
                        } else if (spriteIndex < 35 && spriteIndex > 24) {
                            stepTicks++;
                            if (stepTicks == 2) {
                                spriteIndex++;
                                stepTicks = 0;
                            }
                        }
                        if (spriteIndex >= 12 && spriteIndex <= 24) {
                            speed = 0;
                            state = 2;
                        }
                        if (spriteIndex == 35) {
                            spriteIndex = 0;
                        }
                    }
                    break;
                }
                // Braking removes one speed step every 5 ticks, down to 0, and shares accelTicks
                // with acceleration.
                case -1: {
                    // Braking
                    if (speed > 0) {
                        accelTicks++;
                        if (accelTicks == 5) {
                            speed--;
                            accelTicks = 0;
                        }
                    }
                    break;
                }
            }

            // Crashed near a ramp: roll back down it
            if (state > 0
                    && (distance > 350 && distance <= 525
                    || distance > 2140 && distance <= 2315
                    || distance > 4002 && distance <= 4200)) {
                // A crash inside a widened ramp zone (each climb zone extended by 50 units at both
                // ends) switches to roll-back at speed 16. State 3 passes the state > 0 test
                // itself, so it stays set while in the zone. Once the roll-back carries distance
                // out of the zone, the player drops into the state 1 tumble, which ends in the
                // 25-tick reset.
                state = 3;
                speed = 16;
            } else if (state == 3) {
                // Rolled back out of the ramp zone: the roll-back ends in the tumble and its reset.
                state = 1;
                speed = 0;
            }
        }

        // repaint() runs on every call, even before the start and while paused, so paint() still
        // shows the start prompt, the pause box or the finish handover.
        repaint();
    }
}
