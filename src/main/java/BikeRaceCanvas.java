/*
 * Runs one motocross race on a MIDP Canvas. loadImages fills the image fields and recolours the
 * bike for colours 1 to 3. resetRace sets the lap, score and clock and calls initRaceState to
 * place the riders. From then on keyPressed records steering, start and trick requests, and each
 * call of updateGame moves the clock, laps, speed, ramp climbs, jumps, landings and crashes and
 * then asks for a repaint. paint draws the parallax scene, the riders and the HUD from those same
 * shared fields, and it hands the display back to game.menu once the race is over.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Keeps all race state in package-visible fields that keyPressed writes, updateGame advances and
 * paint reads, so the order of these calls decides what each frame shows.
 */
public final class BikeRaceCanvas extends Canvas {

   /**
    * Every image field is null until loadImages runs and becomes null again after releaseImages.
    * paint draws most of them without checks, so they must be loaded before a race frame is
    * painted.
    */
   Image crowdImage,bgImage,bgImage2,bgImage1,
         manIdleImage,manPose1Frame1,manPose1Frame2,manPose1Frame3,manPose2Frame1,manPose2Frame2,
         manPose2Frame3,manPose3Frame1,manPose3Frame2,manPose4Frame1,manPose4Frame2,manPose5Frame1,
         manPose5Frame2,manPose5Frame3,manPose6Frame1,manPose6Frame2,
         obstacleImage1,obstacleImage2,obstacleImage3,obstacleImage4,overBikeImage1,overBikeImage2,overBikeImage3,keysImage,
         speedTextImage,
         arrowImage,nosDotImage,lapImage1,lapImage2,lapImage3,
         lapDashImage,starImage1,starImage2,starImage3,jumpTextImage1,jumpTextImage2,jumpTextImage3,jumpTextImage4,jumpTextImage5,jumpTextImage6,jumpTextImage7,jumpTextImage8,
         mudImage1,mudImage2,mudImage3,
         finishImage,pressImage,bikeImage,wheelImage1,wheelImage2,overBikeImage4;
   /**
    * Digit images indexed by digit value; paint draws the mm.ss race clock from them.
    */
   Image[] nosDigitImages =new Image[10];
 /**
  * Bike rotation frames: index i holds sprite(i+1).png. A nonzero leanAngle is used directly as
  * the index, so leanAngle has to stay within 0 to 35.
  */
 Image[] spriteImages = new Image[36];
  
  // Racers.
   Rider rivalOne;
  Rider rivalTwo;
  Rider rivalThree;
  /**
   * Set when the player leaves the race for the menu through key code -6.
   */
  boolean quitRequested;
  /**
   * While true, updateGame changes nothing and paint draws only the pause box. The quit key also
   * sets it, so a race left for the menu stays frozen until pause is toggled off again.
   */
  boolean paused;
  /**
   * Set by updateGame when the lap counter reaches 4. The next paint then returns to the menu
   * instead of drawing the race.
   */
  boolean gameOver;
  /**
   * Set at each takeoff together with airborne and jumpFlag. It is cleared by the hang-time
   * counter in updateGame or by the crash reset.
   */
  boolean cooldown;
  /**
   * True from takeoff until the bike is back on bikeY 79. Trick keys only work while it is true,
   * and it blocks acceleration in steer case 0.
   */
  boolean airborne;
  /**
   * Cleared by resetRace. Until key code -5 or 53 sets it, updateGame does nothing and paint shows
   * the press prompt over the scene.
   */
  boolean started;
  /**
   * Horizontal camera offset subtracted from each rival's x when it is drawn. It moves by the same
   * speed/2 step as trackDistance, both forwards and during a roll-back.
   */
  int scrollX;
  /**
   * Ground animation counter running 0 to 7. It only advances on the ground with no trick running,
   * and drawBike maps it to the three mud splash images.
   */
  int frameIndex;
  /**
   * Counts ticks while a bonus banner is showing. paint clears the banner once the count reaches
   * 30.
   */
  int boostTimer;
  /**
   * 0 means no banner. Values 1 to 8 pick jumpTextImage1 to 8: 1 to 6 come from finished tricks,
   * and 7 and 8 from air rotations in steer cases 1 and 2.
   */
  int bonusIndex;
  /**
   * Set to 1 at takeoff and back to 0 at landing. This makes each takeoff window fire once per
   * jump, even though the bike can stay inside the window for several ticks.
   */
  int jumpFlag;
  /**
   * Counts updateGame ticks; every 15th tick adds one second to the race clock.
   */
  int tickCounter;
  int score;
  int minutes;
  int seconds;
  int lap;
  /**
   * Vertical scene offset added to the y of every scenery item and live rider. It grows while the
   * bike climbs and eases back down, clamped at 0, so the view pans up with the bike.
   */
  int cameraY;
  /**
   * Hang-time counter; it only runs while cooldown is set.
   */
  int cooldownTicks;
  /**
   * Shared two-tick divider. Each lean change in updateGame waits until this reaches 2, so
   * leanAngle moves one step every two ticks.
   */
  int steerDelay;
  /**
   * Ticks spent in a crash pose. paint picks the fall image from it, and updateGame restores the
   * rider when it reaches 25.
   */
  int landingTimer;
  /**
   * 0 means riding. 1 and 2 are crashes that paint draws with its two fall layouts. 3 means the
   * bike is being pushed backwards near a ramp.
   */
  int stunState;
  /**
   * The player's position along the lap. updateGame wraps it at 5200, and the ramp zones, takeoff
   * windows and the scenery positions in paint are all measured against it.
   */
  int trackDistance;
  /**
   * -2 means idle after a reset or crash; no case in updateGame matches it, so speed holds. 0
   * means accelerate and straighten up, 1 counts leanAngle down, 2 counts it up, and -1 slows
   * down.
   */
  int steerCommand;
  int wheelPhase;
  /**
   * Scroll offsets of the four background layers. updateGame wraps each one by its tile width
   * (188, 115, 49 and 125), so paint can draw a fixed row of tiles.
   */
  int bgFarX;
  int bgMidX;
  int bgNearX;
  int bgGroundX;
  /**
   * Player screen position. bikeY 79 is the ground line; smaller values are higher because screen
   * y grows downward.
   */
  int  bikeX,bikeY;
  /**
   * 0 means no trick; 1 to 6 select the pose timeline that drawBike plays. Number keys set it
   * while airborne.
   */
  int trickMode;
  /**
   * Cycles 0, 1, 2 once per tick. drawBike shows wheel image 1 on 0 and 1 and wheel image 2 on 2,
   * for every bike on screen.
   */
  int spriteFrame;
  /**
   * Ticks since the current trick began, advanced in updateGame. drawBike picks the pose from it
   * and ends the trick once the timeline runs out.
   */
  int trickTimer;
  /**
   * Runs from 0 to 16 while riding normally. The scene advances by speed/2 each tick, so at speeds
   * 0 and 1 the bike does not move at all.
   */
  int  speed;
  /**
   * Five-tick divider for speed changes. Accelerating from rest to 16 takes 80 ticks.
   */
  int accelTimer;
  /**
   * 0 draws the upright bike through drawBike; 1 to 35 picks a rotation sprite instead. On the
   * ground, 1 to 11 and 25 to 35 drift back toward upright, while 12 to 24 counts as a crash.
   */
  int leanAngle;
  /**
   * Created in the constructor. If a resource fails, the later start() calls sit inside catch
   * blocks that absorb the resulting exception.
   */
  Player bonusSound,crashSound;
  /**
   * Builds the three rival riders and realizes both MIDI players at once, so play only needs
   * start(). An IO or media failure is printed and stops creation of any player after the failing
   * one.
   */
  public BikeRaceCanvas(DareDevil160 game) {
   this.rivalOne = new Rider();
        this.rivalTwo = new Rider();
        this.rivalThree = new Rider();
      this.game = game;
       try {
        this.bonusSound = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/act.mid"), "audio/midi");
        this.bonusSound.realize();
        this.crashSound = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/fall.mid"), "audio/midi");
        this.crashSound.realize();
    } catch (IOException e) {
        System.out.println("" + e);
    } catch (MediaException e) {
        e.printStackTrace();
    }
      
  }

  // Loads a PNG resource with its colours replaced by the given palette.
  private Image loadPaletteImage(String path, int[] palette) throws IOException {
        // Reads the resource with a single read into a buffer sized by available(). It passes the
        // bytes and the palette to ImageDecoder.applyPalette and builds the image from the first
        // length bytes of the result. A missing resource prints a message, and any exception
        // leaves the result null, so callers get null rather than an error.
        Image image = null;

        try {
            InputStream stream;
            if ((stream = this.getClass().getResourceAsStream(path)) != null) {
                int length;
                byte[] data = new byte[length = stream.available()];
                stream.read(data);
                stream.close();
                byte[] decoded = ImageDecoder.applyPalette(data, palette);
                image = Image.createImage(decoded, 0, length);
            } else {
                System.out.print("null");
            }
        } catch (Exception e) {
        }

        return image;
    }
  
  
  /**
   * Loads every race image from resources. The bike body, both wheels, over4 and the 36 rotation
   * sprites depend on game.menu.bikeColor: 0 uses the files as stored, and 1 to 3 recolour them
   * through loadPaletteImage. Any other colour leaves those fields null. An exception part way
   * through stops loading but keeps every image already assigned.
   */
  final void loadImages() {
        try {
             crowdImage = Image.createImage("/crowd0.png");
             bgImage = Image.createImage("/bg.png");
             bgImage2 = Image.createImage("/bg2.png");
             bgImage1 = Image.createImage("/bg1.png");
                manIdleImage = Image.createImage("/bike/man.png");
                manPose1Frame1 = Image.createImage("/bike/man1-1.png");
                manPose1Frame2 = Image.createImage("/bike/man1-2.png");
                manPose1Frame3 = Image.createImage("/bike/man1-3.png");
                manPose2Frame1 = Image.createImage("/bike/man2-1.png");
                manPose2Frame2 = Image.createImage("/bike/man2-2.png");
                manPose2Frame3 = Image.createImage("/bike/man2-3.png");
                manPose3Frame1 = Image.createImage("/bike/man3-1.png");
                manPose3Frame2 = Image.createImage("/bike/man3-2.png");
                manPose4Frame1 = Image.createImage("/bike/man4-1.png");
                manPose4Frame2 = Image.createImage("/bike/man4-2.png");
                manPose5Frame1 = Image.createImage("/bike/man5-1.png");
                manPose5Frame2 = Image.createImage("/bike/man5-2.png");
                manPose5Frame3 = Image.createImage("/bike/man5-3.png");
		manPose6Frame1 = Image.createImage("/bike/man6-1.png");
                manPose6Frame2 = Image.createImage("/bike/man6-2.png");
               obstacleImage1 = Image.createImage("/obg1.png");
               obstacleImage2 = Image.createImage("/obg2.png");
               obstacleImage3 = Image.createImage("/obg3.png");
               obstacleImage4 = Image.createImage("/obg4.png");
               overBikeImage1 = Image.createImage("/bike/over1.png");
               overBikeImage2 = Image.createImage("/bike/over2.png");
               overBikeImage3 = Image.createImage("/bike/over3.png");
               keysImage= Image.createImage("/keys.png");
               speedTextImage = Image.createImage("/txt_speed.png");
              
               nosDigitImages[0] =  Image.createImage("/nos/0.png");
               nosDigitImages[1] = Image.createImage("/nos/1.png");
               nosDigitImages[2] =  Image.createImage("/nos/2.png");
               nosDigitImages[3] =  Image.createImage("/nos/3.png");
               nosDigitImages[4] = Image.createImage("/nos/4.png");
               nosDigitImages[5] =  Image.createImage("/nos/5.png");
               nosDigitImages[6] =  Image.createImage("/nos/6.png");
               nosDigitImages[7] =  Image.createImage("/nos/7.png");
               nosDigitImages[8] =  Image.createImage("/nos/8.png");
               nosDigitImages[9] =  Image.createImage("/nos/9.png");
               arrowImage = Image.createImage("/arrow.png");
               Image.createImage("/nos/dash.png");
               nosDotImage = Image.createImage("/nos/dot.png");
               lapImage1 = Image.createImage("/laps/1.png");
               lapImage2 = Image.createImage("/laps/2.png");
               lapImage3 = Image.createImage("/laps/3.png");
               lapDashImage = Image.createImage("/laps/dash.png");
               starImage1 = Image.createImage("/star1.png");
               starImage2 = Image.createImage("/star2.png");
               starImage3 = Image.createImage("/star3.png");
	       jumpTextImage1 = Image.createImage("/text_imgs/jump1.png");
               jumpTextImage2 = Image.createImage("/text_imgs/jump2.png");
               jumpTextImage3 = Image.createImage("/text_imgs/jump3.png");
               jumpTextImage4 = Image.createImage("/text_imgs/jump4.png");
               jumpTextImage5 = Image.createImage("/text_imgs/jump5.png");
               jumpTextImage6 = Image.createImage("/text_imgs/jump6.png");
               jumpTextImage7 = Image.createImage("/text_imgs/jump7.png");
               jumpTextImage8 = Image.createImage("/text_imgs/jump8.png");
               mudImage1 = Image.createImage("/mud1.png");
               mudImage2 = Image.createImage("/mud2.png");
               mudImage3 = Image.createImage("/mud3.png");
               finishImage = Image.createImage("/finish.png");
               
	       pressImage = Image.createImage("/press5.png");
	       // Each recolouring case needs one palette for each of the four bike images plus one
	       // shared by all sprites. A new colour case also needs matching minimap colours in
	       // paint.
	       switch(game.menu.bikeColor){
                   case 0:
                       bikeImage= Image.createImage( "/bike/bike.png");
                        wheelImage1= Image.createImage("/bike/wheel1.png");
                        wheelImage2= Image.createImage( "/bike/wheel2.png");
                        overBikeImage4= Image.createImage( "/bike/over4.png");
                        // File names count from 1, so array index w loads sprite(w+1).png.
                        for(int w=0;w<36;w++)
                        spriteImages[w]= Image.createImage("/bike/sprite"+ (w + 1) + ".png");
                        break;
                       
                   case 1:
                     bikeImage = loadPaletteImage("/bike/bike.png",new int[] {16777215, 0, 51914, 1184274, 2105376, 3355443, 6378496, 3355392, 13421772, 8618883, 8156416, 6250335, 6710784, 14342874, 15654400, 15461355, 51914, 11184810, 7500402, 2563840, 11176193});
                     wheelImage1 = loadPaletteImage("/bike/wheel1.png",new int[] {16777215, 2236962, 3355443, 11974163, 3815994, 6710886, 5526612, 51914, 10855845, 8553090, 8355625, 419379, 6710886, 14606046, 51914, 2236962});
                     wheelImage2 = loadPaletteImage("/bike/wheel2.png",new int[] {16777215, 3355443, 2171169, 4868682, 51914, 7500402, 10132000, 51914, 6513444, 0, 11842740, 14606046, 14606046, 11974163, 5921370, 0});
                     overBikeImage4 = loadPaletteImage("/bike/over4.png",new int[] {16777215,0, 51914, 1579032, 51914, 51914, 12303291, 14737632, 3815994, 10982935, 5852184, 4868682, 6710886, 10982935, 13421772, 2631720});
                   int[] blueSpritePalette= new int[]{16777215, 14279653, 51914, 9884890, 12303297, 51914, 10066329, 4821700, 7895932, 7499031, 6053214, 4474181, 4801798, 3355443, 2105112, 0};
                   for(int w=0;w<36;w++)
                    spriteImages[w] = loadPaletteImage("/bike/sprite"+ (w + 1) + ".png", blueSpritePalette);
                    break;       
                   case 2:
                       bikeImage = loadPaletteImage("/bike/bike.png",new int[] {16777215, 0, 16777215, 1184274, 2105376, 3355443, 6378496, 3355392, 13421772, 8618883, 8156416, 6250335, 6710784, 14342874, 15654400, 15461355, 16777215, 11184810, 7500402, 2563840, 11176193});
                       wheelImage1 = loadPaletteImage("/bike/wheel1.png",new int[] {16777215, 2236962, 3355443, 11974163, 3815994, 6710886, 5526612, 16777215, 10855845, 8553090, 8355625, 419379, 6710886, 14606046, 16777215, 2236962});
                       wheelImage2 = loadPaletteImage("/bike/wheel2.png",new int[] {16777215, 3355443, 2171169, 4868682, 16777215, 7500402, 10132000, 16777215, 6513444, 0, 11842740, 14606046, 14606046, 11974163, 5921370, 0});
                       overBikeImage4 = loadPaletteImage("/bike/over4.png",new int[] {16777215,0, 16777215, 1579032, 16777215, 16777215, 12303291, 14737632, 3815994, 10982935, 5852184, 4868682, 6710886, 10982935, 13421772, 2631720});
                     int[] whiteSpritePalette = new int[]{16777215, 14279653, 16777215, 9884890, 12303297, 16777215, 10066329, 4821700, 7895932, 7499031, 6053214, 4474181, 4801798, 3355443, 2105112, 0};
                   
                   for(int w=0;w<36;w++)
                         spriteImages[w] = loadPaletteImage("/bike/sprite"+ (w + 1) + ".png", whiteSpritePalette);
                     break;
                   case 3:
                       bikeImage = loadPaletteImage("/bike/bike.png",new int[] { 16777215, 0, 458502, 1184274, 2105376, 3355443, 6378496, 3355392, 13421772, 8618883, 8156416, 6250335, 6710784, 14342874, 15654400, 15461355, 458502, 11184810, 7500402, 2563840, 11176193});
                       wheelImage1 = loadPaletteImage("/bike/wheel1.png",new int[] {16777215, 2236962, 3355443, 11974163, 3815994, 6710886, 5526612, 458502, 10855845, 8553090, 8355625, 419379, 6710886, 14606046, 458502, 2236962});
                       wheelImage2 = loadPaletteImage("/bike/wheel2.png",new int[] {16777215, 3355443, 2171169, 4868682, 458502, 7500402, 10132000, 458502, 6513444, 0, 11842740, 14606046, 14606046, 11974163, 5921370, 0});
                       overBikeImage4 = loadPaletteImage("/bike/over4.png",new int[] {16777215,0,458502, 1579032,458502, 458502, 12303291, 14737632, 3815994, 10982935, 5852184, 4868682,6710886, 10982935, 13421772, 2631720});
                     int[] greenSpritePalette = new int[]{16777215, 14279653, 458502, 9884890, 12303297, 458502, 10066329, 4821700, 7895932, 7499031, 6053214, 4474181, 4801798, 3355443, 2105112, 0};
                     for(int w=0;w<36;w++)
                         spriteImages[w] = loadPaletteImage("/bike/sprite"+ (w + 1) + ".png", greenSpritePalette);
                     break;
	  }
           // Asks for a collection after the large batch of image allocations.
           System.gc();
       } catch (Exception e) {
       }

    }
   
   /**
    * Drops every image reference so the memory can be reclaimed while the menu is showing.
    * loadImages must run again before the race is painted, or paint would hand null images to
    * drawImage.
    */
   private void releaseImages() {
           crowdImage=null;
           bgImage=null;
           bgImage2 =null;
           bgImage1=null;
              manIdleImage=null;
              manPose1Frame1=null;
              manPose1Frame2=null;
              manPose1Frame3=null;
              manPose2Frame1=null;
              manPose2Frame2=null;
              manPose2Frame3=null;
              manPose3Frame1=null;
              manPose3Frame2=null;
              manPose4Frame1=null;
              manPose4Frame2=null;
              manPose5Frame1=null;
              manPose5Frame2=null;
              manPose5Frame3=null;
	      manPose6Frame1=null;
              manPose6Frame2=null;
             obstacleImage1=null;
             obstacleImage2=null;
             obstacleImage3=null;
             obstacleImage4=null;
             overBikeImage1=null;
             overBikeImage2=null;
             overBikeImage3=null;
             keysImage=null;
            speedTextImage=null;
            nosDigitImages[0]=null;
            nosDigitImages[1]=null;
            nosDigitImages[2]=null;
            nosDigitImages[3]=null;
            nosDigitImages[4]=null;
            nosDigitImages[5]=null;
            nosDigitImages[6]=null;
            nosDigitImages[7]=null;
            nosDigitImages[8]=null;
            nosDigitImages[9]=null;
            arrowImage=null;
            nosDotImage=null;
            lapImage1=null;
            lapImage2=null;
            lapImage3=null;
            lapDashImage=null;
            starImage1=null;
            starImage2=null;
            starImage3=null;
	    jumpTextImage1=null;
            jumpTextImage2=null;
            jumpTextImage3=null;
            jumpTextImage4=null;
            jumpTextImage5=null;
            jumpTextImage6=null;
            jumpTextImage7=null;
            jumpTextImage8=null;
            mudImage1=null;
            mudImage2=null;
            mudImage3=null;
           finishImage = null;
            pressImage = null;
            bikeImage= null;
            wheelImage1=null;
            wheelImage2= null;
            overBikeImage4= null;
            for(int w=0;w<36;w++)
            spriteImages[w]=null;
           }
   
 // Initiate race.
  public final void resetRace() {
      // Starts a fresh race: lap 1, with score and clock at zero. started is false, so updateGame
      // stays idle and paint shows the prompt until the start key is pressed.
      this.lap = 1;
      this.score = 0;
      this.minutes = 0;
      this.seconds = 0;
      this.gameOver = false;
      this.started=false;
      this.initRaceState();
  }

   private void initRaceState() {
    
     // Rivals are only reset and placed in multiplayer. The player state after this block is reset
     // in every mode.
     if ( game.menu.gameMode == 1) {// IF MULTI-PLAYER MODE SELECTED INITIALIZE 3 RACERS.
         this.rivalOne.reset();
       this.rivalTwo.reset();
       this.rivalThree.reset();
     
       // Each rival starts on the ground line (y 79) with x equal to distance. They are spread 10,
       // 30 and 60 along the track, behind and ahead of the player at x 40.
       this.rivalOne.x= 10;
       this.rivalOne.distance = 10;
       this.rivalOne.y = 79;

       this.rivalOne.baseSpeed = 25;
       this.rivalOne.maxSpeed = 22;
       this.rivalOne.acceleration = 7;

       this.rivalTwo.x= 30;
        this.rivalTwo.distance = 30;
        this.rivalTwo.y = 79;

        this.rivalTwo.baseSpeed =25;
       this.rivalTwo.maxSpeed =20;
       this.rivalTwo.acceleration = 4;

        this.rivalThree.x= 60;
       this.rivalThree.distance = 60;
       this.rivalThree.y = 79;

        this.rivalThree.baseSpeed = 25;
       this.rivalThree.maxSpeed =20;
       this.rivalThree.acceleration = 5;
      
      
    }
   
        // The player starts on the ground at screen x 40, stopped, with steerCommand -2. The bike
        // stays put until a second start press sets steerCommand to 0.
        scrollX = 0;
        bonusIndex = 0;
        bikeX = 40;
        bikeY = 79;
        trickMode = 0;
        landingTimer = 0;
        speed = 0;
        steerCommand = -2;
        leanAngle = 0;
        stunState = 0;
        cooldown = false;
        airborne=false;

        trackDistance = 0;
        cameraY = 0;
        jumpFlag = 0;
        tickCounter = 0;
  }

   private void drawSprite(Graphics graphics, int sprite, int x, int y, int mode) {
        switch(mode) {
        case 0:
            graphics.drawImage(this.spriteImages[sprite], x, y, '\u0014');
        case 1:
        default:
        }
    }

 /**
  * Builds an upright bike at top-left (x, y) from wheels, body and rider pose. The wheels sit at
  * y+25 (rear at x, front 34 pixels to the right) and the body at (x+6, y+14). When a trick's
  * timeline runs out it also ends the trick, and for rider 0 it adds score and sets bonusIndex, so
  * those effects happen during painting.
  */
 private void drawBike(Graphics graphics, int trick, int x, int y, Image wheel1, Image wheel2, Image body, int frame, int trickTime, int rider) {
        if(this.spriteFrame <= 1) {
            // The wheel frame comes from the shared spriteFrame field rather than the frame
            // argument, so all bikes spin in step.
            graphics.drawImage(wheel1, x, y + 25, 20);        
            graphics.drawImage(wheel1, x + 34, y + 25, 20);

        } else {
            graphics.drawImage(wheel2, x, y + 25, 20);
            graphics.drawImage(wheel2, x + 34, y + 25, 20);
        }

        graphics.drawImage(body, x + 6, y + 14, 20);
        switch(trick) {
        case 0:
            graphics.drawImage(this.manIdleImage, x + 16, y, 20);
            // Mud only appears at exactly y 79; for the player that means on the ground with
            // cameraY 0. Frames 6 and 7 draw no mud, which leaves a gap in the splash cycle.
            if(y == 79) {
                if(frame < 2) {
                    graphics.drawImage(this.mudImage1, x - 9, y + 30, 20);
                } else if(frame >= 2 && frame < 4) {
                    graphics.drawImage(this.mudImage2, x - 16, y + 31, 20);
                } else if(frame >= 4 && frame < 6) {
                    graphics.drawImage(this.mudImage3, x - 18, y + 36, 20);
                }
            }
            break;
        case 1:
            // Timeline for tricks 1, 2 and 5: frames 1, 2, 3, 2, 1 over trickTimer 0–5, 6–10,
            // 11–25, 26–30 and 31–35, then completion from 36. For example, trickTimer 18 draws
            // manPose1Frame3.
            if(trickTime <= 5) {
                graphics.drawImage(this.manPose1Frame1, x + 15, y - 1, 20);
            } else if(trickTime > 5 && trickTime <= 10) {
                graphics.drawImage(this.manPose1Frame2, x + 10, y + 2, 20);
            } else if(trickTime > 10 && trickTime <= 25) {
                graphics.drawImage(this.manPose1Frame3, x + 4, y + 6, 20);
            } else if(trickTime > 25 && trickTime <= 30) {
                graphics.drawImage(this.manPose1Frame2, x + 10, y + 2, 20);
            } else if(trickTime > 30 && trickTime <= 35) {
                graphics.drawImage(this.manPose1Frame1, x + 15, y - 1, 20);
            } else {
                // On completion the player gets 20 points and banner 1, while a rival's trick only
                // resets. Tricks 2 to 6 repeat this with 25, 30, 35, 40 and 45 points and banners
                // 2 to 6.
                switch(rider) {
                case 0:
                    this.score += 20;
                    this.bonusIndex = 1;
                    this.trickMode = 0;
                    this.trickTimer = 0;
                    break;
                case 1:
                    this.rivalOne.trickMode = 0;
                    this.rivalOne.trickTimer = 0;
                    break;
                case 2:
                    this.rivalTwo.trickMode = 0;
                    this.rivalTwo.trickTimer = 0;
                    break;
                case 3:
                    this.rivalThree.trickMode = 0;
                    this.rivalThree.trickTimer = 0;
                }
            }
            break;
        case 2:
            if(trickTime <= 5) {
                graphics.drawImage(this.manPose2Frame1, x + 14, y + 2, 20);
            } else if(trickTime > 5 && trickTime <= 10) {
                graphics.drawImage(this.manPose2Frame2, x + 16, y - 9, 20);
            } else if(trickTime > 10 && trickTime <= 25) {
                graphics.drawImage(this.manPose2Frame3, x + 16, y - 15, 20);
            } else if(trickTime > 25 && trickTime <= 30) {
                graphics.drawImage(this.manPose2Frame2, x + 16, y - 9, 20);
            } else if(trickTime > 30 && trickTime <= 35) {
                graphics.drawImage(this.manPose2Frame1, x + 14, y + 2, 20);
            } else {
                switch(rider) {
                case 0:
                    this.score += 25;
                    this.bonusIndex = 2;
                    this.trickMode = 0;
                    this.trickTimer = 0;
                    break;
                case 1:
                    this.rivalOne.trickMode = 0;
                    this.rivalOne.trickTimer = 0;
                    break;
                case 2:
                    this.rivalTwo.trickMode = 0;
                    this.rivalTwo.trickTimer = 0;
                    break;
                case 3:
                    this.rivalThree.trickMode = 0;
                    this.rivalThree.trickTimer = 0;
                }
            }
            break;
        case 3:
            // Tricks 3, 4 and 6 are shorter: frame 1 for 0–5, frame 2 for 6–20, frame 1 again for
            // 21–25, and completion from 26.
            if(trickTime <= 5) {
                graphics.drawImage(this.manPose3Frame1, x + 13, y, 20);
            } else if(trickTime > 5 && trickTime <= 20) {
                graphics.drawImage(this.manPose3Frame2, x + 6, y, 20);
            } else if(trickTime > 20 && trickTime <= 25) {
                graphics.drawImage(this.manPose3Frame1, x + 13, y, 20);
            } else {
                switch(rider) {
                case 0:
                    this.score += 30;
                    this.bonusIndex = 3;
                    this.trickMode = 0;
                    this.trickTimer = 0;
                    break;
                case 1:
                    this.rivalOne.trickMode = 0;
                    this.rivalOne.trickTimer = 0;
                    break;
                case 2:
                    this.rivalTwo.trickMode = 0;
                    this.rivalTwo.trickTimer = 0;
                    break;
                case 3:
                    this.rivalThree.trickMode = 0;
                    this.rivalThree.trickTimer = 0;
                }
            }
            break;
        case 4:
            if(trickTime <= 5) {
                graphics.drawImage(this.manPose4Frame1, x + 14, y + 2, 20);
            } else if(trickTime > 5 && trickTime <= 20) {
                graphics.drawImage(this.manPose4Frame2, x + 14, y - 7, 20);
            } else if(trickTime > 20 && trickTime <= 25) {
                graphics.drawImage(this.manPose4Frame1, x + 14, y + 2, 20);
            } else {
                switch(rider) {
                case 0:
                    this.score += 35;
                    this.bonusIndex = 4;
                    this.trickMode = 0;
                    this.trickTimer = 0;
                    break;
                case 1:
                    this.rivalOne.trickMode = 0;
                    this.rivalOne.trickTimer = 0;
                    break;
                case 2:
                    this.rivalTwo.trickMode = 0;
                    this.rivalTwo.trickTimer = 0;
                    break;
                case 3:
                    this.rivalThree.trickMode = 0;
                    this.rivalThree.trickTimer = 0;
                }
            }
            break;
        case 5:
            if(trickTime <= 5) {
                graphics.drawImage(this.manPose5Frame1, x + 14, y + 3, 20);
            } else if(trickTime > 5 && trickTime <= 10) {
                graphics.drawImage(this.manPose5Frame2, x - 1, y + 4, 20);
            } else if(trickTime > 10 && trickTime <= 25) {
                graphics.drawImage(this.manPose5Frame3, x - 5, y - 4, 20);
            } else if(trickTime > 25 && trickTime <= 30) {
                graphics.drawImage(this.manPose5Frame2, x - 1, y + 4, 20);
            } else if(trickTime > 30 && trickTime <= 35) {
                graphics.drawImage(this.manPose5Frame1, x + 14, y + 3, 20);
            } else {
                switch(rider) {
                case 0:
                    this.score += 40;
                    this.bonusIndex = 5;
                    this.trickMode = 0;
                    this.trickTimer = 0;
                    break;
                case 1:
                    this.rivalOne.trickMode = 0;
                    this.rivalOne.trickTimer = 0;
                    break;
                case 2:
                    this.rivalTwo.trickMode = 0;
                    this.rivalTwo.trickTimer = 0;
                    break;
                case 3:
                    this.rivalThree.trickMode = 0;
                    this.rivalThree.trickTimer = 0;
                }
            }
            break;
        case 6:
            if(trickTime <= 5) {
                graphics.drawImage(this.manPose6Frame1, x + 15, y + 2, 20);
            } else if(trickTime > 5 && trickTime <= 20) {
                graphics.drawImage(this.manPose6Frame2, x + 16, y + 1, 20);
            } else if(trickTime > 20 && trickTime <= 25) {
                graphics.drawImage(this.manPose6Frame1, x + 15, y + 2, 20);
            } else {
                switch(rider) {
                case 0:
                    this.score += 45;
                    this.bonusIndex = 6;
                    this.trickMode = 0;
                    this.trickTimer = 0;
                    break;
                case 1:
                    this.rivalOne.trickMode = 0;
                    this.rivalOne.trickTimer = 0;
                    break;
                case 2:
                    this.rivalTwo.trickMode = 0;
                    this.rivalTwo.trickTimer = 0;
                    break;
                case 3:
                    this.rivalThree.trickMode = 0;
                    this.rivalThree.trickTimer = 0;
                }
            }
        }

    }

  /**
   * Draws one of three screens: the pause box, the hand-off to the menu once the race is over, or
   * the race itself. The race is drawn back to front: sky bands, crowd, three background layers,
   * track objects, the player, rivals, then the HUD on top. Every scenery y includes cameraY, so
   * the scene moves as one when the bike climbs.
   */
  public final void paint(Graphics graphics) {
        // PAUSE-MENU
        if(this.paused) {
            graphics.setColor(158, 158, 158);
            graphics.fillRect(5, 60, 118, 20);
            Text.drawString(graphics, "PAUSE", 64, 67, 20, Text.pauseFont);
            
       } else if(gameOver) {// RACE FINISHED: BACK TO MENU
            // When the race is over, paint itself does the hand-off: it releases the images and
            // switches the display to the menu, drawing nothing for this frame.
            releaseImages();
            game.menu.reset();
                game.menu.items[0] = "Start Game";
                game.menu.state = 32;
                game.controller.mode = 0;
                game.display.setCurrent(game.menu);

        } else {// GAMEPLAY
            
            // BACKGROUND:SKY
            graphics.setColor(0, 138, 203);
            graphics.fillRect(0, -68 + this.cameraY, 128, 20);
            graphics.setColor(32, 166, 255);
            graphics.fillRect(0, -48 + this.cameraY, 128, 20);
            graphics.setColor(101, 186, 243);
            graphics.fillRect(0, -28 + this.cameraY, 128, 20);
            
            // CROWD
            graphics.drawImage(this.crowdImage,  -188 - this.bgFarX,  -8 + this.cameraY, 20);
            graphics.drawImage(this.crowdImage,  0 - this.bgFarX,-8 + this.cameraY, 20);
            graphics.drawImage(this.crowdImage, 188 - this.bgFarX, -8 + this.cameraY, 20);           
            
            // PARALLAX-BACKGROUND-3
            graphics.drawImage(this.bgImage,  -115 - this.bgMidX,  72 + this.cameraY, 20);
            graphics.drawImage(this.bgImage,     0 - this.bgMidX,  72 + this.cameraY, 20);
            graphics.drawImage(this.bgImage,   115 - this.bgMidX,  72 + this.cameraY, 20);
            graphics.drawImage(this.bgImage,   230 - this.bgMidX,  72 + this.cameraY, 20);
            // PARALLAX-BACKGROUND-2
             graphics.drawImage(this.bgImage2,  -98 - this.bgNearX,  24 + this.cameraY, 20);
            graphics.drawImage(this.bgImage2, -49 - this.bgNearX,  24 + this.cameraY, 20);
            graphics.drawImage(this.bgImage2,  0 - this.bgNearX,  24 + this.cameraY, 20);
            graphics.drawImage(this.bgImage2, 49 - this.bgNearX,  24 + this.cameraY, 20);
            graphics.drawImage(this.bgImage2, 98 - this.bgNearX,  24 + this.cameraY, 20);
            graphics.drawImage(this.bgImage2, 144 - this.bgNearX,24 + this.cameraY, 20);
            // PARALLAX-BACKGROUND-1(GROUND)
            graphics.drawImage(this.bgImage1,  -125 - this.bgGroundX,  119 + this.cameraY, 20);
            graphics.drawImage(this.bgImage1,     0 - this.bgGroundX,  119 + this.cameraY, 20);
            graphics.drawImage(this.bgImage1,   125 - this.bgGroundX,  119 + this.cameraY, 20);
            graphics.drawImage(this.bgImage1,   250 - this.bgGroundX,  119 + this.cameraY, 20);  

            // TRACK OBJECTS
            graphics.drawImage(this.finishImage, 0 - this.trackDistance, 28 +this.cameraY, 20);
            graphics.drawImage(this.obstacleImage4, 469 - this.trackDistance, 61 + this.cameraY, 20);
             graphics.drawImage(this.obstacleImage2, 2264 - this.trackDistance, 53 + this.cameraY, 20);
	     graphics.drawImage(this.obstacleImage4, 2423 - this.trackDistance, 61 + this.cameraY, 20); 

	     graphics.drawImage(this.obstacleImage1, 2352 - this.trackDistance, 61 + this.cameraY, 20); 
  
	     graphics.drawImage(this.obstacleImage3, 4122 - this.trackDistance, 36 + this.cameraY, 20);
            graphics.drawImage(this.finishImage, 4800 - this.trackDistance, 28 +this.cameraY, 20);
            
           // The crash animation is keyed on landingTimer: the first image for ticks 0–4, the
           // second for 5–9 and the third from 10 until updateGame resets at 25, each drawn lower
           // on screen. over4 is drawn first so the rider images overlap it.
           if(this.stunState == 1) {// CRASHED: RIDER BEHIND THE BIKE
              graphics.drawImage(this.overBikeImage4, this.bikeX + 10, this.bikeY + 30, 20);
                if(this.landingTimer < 5) {//MAN
                    graphics.drawImage(this.overBikeImage1, this.bikeX,  this.bikeY + 10, 20);

                } else if(this.landingTimer >= 5 && this.landingTimer < 10) {
                    graphics.drawImage(this.overBikeImage2, this.bikeX,  this.bikeY + 20, 20);

                } else {
                    graphics.drawImage(this.overBikeImage3, this.bikeX,  this.bikeY + 34, 20);
                }

            } else if(this.stunState == 2) {// CRASHED: RIDER AHEAD OF THE BIKE
               graphics.drawImage(this.overBikeImage4, this.bikeX, this.bikeY + 30, 20);
                if(this.landingTimer < 5) {
                    graphics.drawImage(this.overBikeImage1, this.bikeX + 20, this.bikeY + 10, 20);

                } else if(this.landingTimer >= 5 && this.landingTimer < 10) {
                    graphics.drawImage(this.overBikeImage2, this.bikeX + 25, this.bikeY + 20, 20);

                } else {
                    graphics.drawImage(this.overBikeImage3, this.bikeX + 30, this.bikeY + 34, 20);
                }

            } else {// LIVE RIDER ************************************************************************************************
                // Both modes draw the player the same way. leanAngle 0 selects the composed bike
                // with the current trick pose; any other value selects a rotation sprite. Rider
                // index 0 is what lets drawBike score the player's tricks.
                if(game.menu.gameMode == 1) {
                   if(this.leanAngle == 0) {
                  drawBike(graphics, this.trickMode, this.bikeX,  this.bikeY + this.cameraY, wheelImage1,wheelImage2,bikeImage, this.frameIndex, this.trickTimer, 0);
                   } else {
                    this.drawSprite(graphics, this.leanAngle,  this.bikeX,  this.bikeY + this.cameraY, 0);
                     }

                } else if(this.leanAngle == 0) {
                   drawBike(graphics, this.trickMode,  this.bikeX,  this.bikeY + this.cameraY, wheelImage1,wheelImage2,bikeImage, this.frameIndex, this.trickTimer, 0);

                } else {
                   this.drawSprite(graphics, this.leanAngle, this.bikeX,  this.bikeY + this.cameraY, 0);
                }
            } 
            
            
            if(game.menu.gameMode == 1) {//IF MULTI-PLAYER MODE SELECTED RENDER RACERS.
                // Rivals are drawn at world x minus scrollX using the player's bike images.
                // Indices 1 to 3 tell drawBike which rival's trick to clear.
                graphics.drawImage(arrowImage, bikeX + 20,  this.bikeY - 15, 20);
            
            if(this.rivalOne.leanAngle == 0) {
                this.drawBike(graphics, this.rivalOne.trickMode,  this.rivalOne.x - this.scrollX,  this.rivalOne.y + this.cameraY, this.wheelImage1,this.wheelImage2,this.bikeImage,  this.rivalOne.frameIndex,  this.rivalOne.trickTimer, 1);
            } else {
               this.drawSprite(graphics, this.rivalOne.leanAngle,  this.rivalOne.x - this.scrollX,  this.rivalOne.y + this.cameraY, 0);
            }
            
            if(this.rivalTwo.leanAngle == 0) {
                this.drawBike(graphics, this.rivalTwo.trickMode,  this.rivalTwo.x - this.scrollX,  this.rivalTwo.y + this.cameraY, this.wheelImage1,this.wheelImage2,this.bikeImage,  this.rivalTwo.frameIndex,  this.rivalTwo.trickTimer, 2);
            } else {
               this.drawSprite(graphics, this.rivalTwo.leanAngle, this.rivalTwo.x - this.scrollX,  this.rivalTwo.y + this.cameraY, 0);
            }
            
            if(this.rivalThree.leanAngle == 0) {
                this.drawBike(graphics, this.rivalThree.trickMode, this.rivalThree.x - this.scrollX,  this.rivalThree.y + this.cameraY, this.wheelImage1,this.wheelImage2,this.bikeImage, this.rivalThree.frameIndex,  this.rivalThree.trickTimer, 3);
            } else {
                this.drawSprite(graphics, this.rivalThree.leanAngle, this.rivalThree.x - this.scrollX,  this.rivalThree.y + this.cameraY, 0);
            }

         }
            
            //KEYS
            graphics.drawImage(keysImage, 0, 126, 20);
            // STATUS BAR
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, 128, 20);

            // The minimap gives one row per racer at y 20, 23, 26 and 29, with x = distance / 29.
            // The player uses (40 + trackDistance) / 29, so trackDistance 2900 gives x 101.
            // Whichever rival would share the player's colour is drawn in yellow instead.
            if(game.menu.gameMode == 1) {// MULTI-PLAYER
                graphics.setColor(204, 153, 51);
                graphics.fillRect(0, 20, 176, 11);
                graphics.setColor(0, 0, 0);
                graphics.drawLine(0, 22, 176, 22);
                graphics.drawLine(0, 25, 176, 25);
                graphics.drawLine(0, 28, 176, 28);
                graphics.drawLine(0, 31, 176, 31);
                switch(game.menu.bikeColor) {
                case 0:
                    graphics.setColor(255, 255, 0);
                    break;
                case 1:
                    graphics.setColor(0, 0, 255);
                    break;
                case 2:
                    graphics.setColor(255, 255, 255);
                    break;
                case 3:
                    graphics.setColor(0, 255, 0);
                }

                graphics.fillRect((40 + this.trackDistance) / 29, 20, 2, 2);
                if(game.menu.bikeColor == 1) {
                    graphics.setColor(255, 255, 0);
                } else {
                    graphics.setColor(0, 0, 255);
                }

                graphics.fillRect(this.rivalOne.distance / 29, 23, 2, 2);
                if(game.menu.bikeColor == 2) {
                    graphics.setColor(255, 255, 0);
                } else {
                    graphics.setColor(255, 255, 255);
                }

                graphics.fillRect(this.rivalTwo.distance / 29, 26, 2, 2);
                if(game.menu.bikeColor == 3) {
                    graphics.setColor(255, 255, 0);
                } else {
                    graphics.setColor(0, 255, 0);
                }

                graphics.fillRect(this.rivalThree.distance / 29, 29, 2, 2);
            }

            
            graphics.drawImage(this.speedTextImage, 0, 5, 20);
            // Shows the lap as current/3: lap 1 or 2 gets its own image and anything else shows 3.
            // lapImage3 is reused for the total.
            if(lap == 1)
            graphics.drawImage(this.lapImage1, 89, 126, 20);
            else if(lap == 2)
            graphics.drawImage(this.lapImage2, 89, 126, 20);
            else
                graphics.drawImage(this.lapImage3, 89, 126, 20);

            graphics.drawImage(this.lapDashImage, 102, 126, 20);
            graphics.drawImage(this.lapImage3, 115, 126, 20);
            // Draws the clock with two digits each for minutes and seconds. Values 10 to 99 are
            // split through their decimal string, so 42 gives digits 4 and 2. 100 or more draws no
            // digits at all.
            if(minutes < 10) {
                graphics.drawImage(nosDigitImages[0], 92, 147, 20);
                graphics.drawImage(nosDigitImages[minutes], 99, 147, 20);
            } else if(minutes >= 10 && minutes < 100) {
               String digits = "" + minutes;
                graphics.drawImage(nosDigitImages[Integer.parseInt(digits.substring(0, 1))], 92, 147, 20);
                graphics.drawImage(nosDigitImages[Integer.parseInt(digits.substring(1))], 99, 147, 20);
            }

            graphics.drawImage(this.nosDotImage, 106, 147, 20);
            if(seconds < 10) {
                graphics.drawImage(nosDigitImages[0], 113, 147, 20);
                graphics.drawImage(this.nosDigitImages[seconds], 120, 147, 20);
            } else if(seconds >= 10 && seconds < 100) {
                String digits = "" + seconds;
                graphics.drawImage(this.nosDigitImages[Integer.parseInt(digits.substring(0, 1))], 113, 147, 20);
                graphics.drawImage(this.nosDigitImages[Integer.parseInt(digits.substring(1))], 120, 147, 20);
            }

            Text.drawString(graphics, "" + score, 100, 6, 0, Text.scoreFont);
            // While a bonus is active, the banner shows along with a star that hops between three
            // spots every 5 ticks. From boostTimer 30 the banner clears, so each bonus lasts 30
            // updateGame ticks. Pausing freezes it, because only updateGame advances boostTimer.
            if(this.bonusIndex > 0) {
                switch(this.bonusIndex) {
                case 1:
                    graphics.drawImage(this.jumpTextImage1, 64, 60, 17);
                    break;
                case 2:
                    graphics.drawImage(this.jumpTextImage2, 64, 60, 17);
                    break;
                case 3:
                    graphics.drawImage(this.jumpTextImage3, 64, 60, 17);
                    break;
                case 4:
                    graphics.drawImage(this.jumpTextImage4, 64, 60, 17);
                    break;
                case 5:
                    graphics.drawImage(this.jumpTextImage5, 64, 60, 17);
                    break;
                case 6:
                    graphics.drawImage(this.jumpTextImage6, 64, 60, 17);
                    break;
                case 7:
                    graphics.drawImage(this.jumpTextImage7, 64, 60, 17);
                    break;
                case 8:
                    graphics.drawImage(this.jumpTextImage8, 64, 60, 17);
		}
                if(this.boostTimer < 5)
                    graphics.drawImage(this.starImage3, 11, 45, 17);
                else if(this.boostTimer >= 5 && this.boostTimer < 10)
                    graphics.drawImage(this.starImage2, 106, 40, 17);
                else if (this.boostTimer >= 10 && this.boostTimer < 15)
                    graphics.drawImage(this.starImage1, 56, 120, 17);
                else if (this.boostTimer >= 15 && this.boostTimer < 20)
                    graphics.drawImage(this.starImage3, 11, 45, 17);
                else if(this.boostTimer >= 20 && this.boostTimer < 25)
                    graphics.drawImage(this.starImage2, 106, 40, 17);
                else if (this.boostTimer >= 25 && this.boostTimer < 30)
                    graphics.drawImage(this.starImage1, 56, 120, 17);
                else {
                    this.bonusIndex = 0;
                    this.boostTimer = 0;
                }
            }
            graphics.setColor(255, 0, 0);

            // SPEED BAR
            int bar;
            // The speed bar has 16 cells spaced 4 pixels apart: the first speed cells are red and
            // the rest blue. At speed 10, for example, the cells at x 35, 39 … 71 are red and six
            // stay blue.
            for(bar = 0; bar < this.speed; ++bar) {
                graphics.fillRect(35 + 4 * bar, 6, 3, 7);
            }

            graphics.setColor(0, 0, 255);

            for(bar = this.speed; bar < 16; ++bar) {
                graphics.fillRect(35 + 4 * bar, 6, 3, 7);
            }
            
            // Until the start key is pressed, a black box with the press prompt covers the middle
            // of the scene.
            if(!started){
                graphics.setColor(0, 0, 0);
                graphics.fillRect(17, 47, 95, 29);
                graphics.drawImage(pressImage, 64, 52, 17);

            }
            
     }       
   }
  
  /**
   * Key handling only records requests and flags; updateGame does the actual movement. -7 toggles
   * pause and -6 leaves for the menu. 48 to 57 are the number keys '0' to '9' (Canvas.KEY_NUM0 to
   * KEY_NUM9). Other codes go through getGameAction, where LEFT and RIGHT act like keys 4 and 6.
   */
  public final void keyPressed(int keyCode) {
        switch(keyCode) {
        case -7:
            this.paused = !this.paused;
            this.repaint();
            return;
        case -6:
            // Leave the race for the menu, keeping it resumable.
            this.quitRequested = true;
            this.paused = true;
            // Images are released and paused stays true, so the race remains frozen until images
            // are loaded and pause is toggled off.
            releaseImages();
            game.menu.reset();
            game.menu.items[0] = "Continue Game";
            game.menu.selected = 0;
            game.menu.state = 3;
            game.controller.mode = 0;
            game.display.setCurrent(game.menu);
            return;
        default:
            // Game actions 1 (UP), 6 (DOWN) and any others do nothing; 2 (LEFT) and 5 (RIGHT)
            // repeat the tests of keys 4 and 6.
            switch(this.getGameAction(keyCode)) {
            case 1:
                return;
            case 2:
                // A lean is accepted only in a normal riding state (trickMode 0 or 10, not
                // crashed, not already leaning the other way). The bike must also be airborne or
                // inside a ramp zone: 400–475, 2190–2265 or 4052–4150. Because && binds tighter
                // than ||, the test returns when the state is wrong or when the bike is outside
                // every ramp and on the ground. At trackDistance 300 on the ground, for example,
                // the key is ignored.
                if(!(this.trickMode == 0 && this.stunState == 0 && this.steerCommand != 2) && !(this.trickMode == 10 && this.stunState == 0 && this.steerCommand != 2) || (this.trackDistance <= 400 || this.trackDistance > 475) && (this.trackDistance <= 2190 || this.trackDistance > 2265) && (this.trackDistance <= 4052 || this.trackDistance > 4150) && !this.airborne) {
                    return;
                }

                this.steerCommand = 1;
                // An upright bike starts this lean at 35, the top of the sprite range, and
                // updateGame counts down from there.
                if(this.leanAngle == 0)
                    this.leanAngle = 35;

                return;
            case 5:
                if(!(this.trickMode == 0 && this.stunState == 0 && this.steerCommand != 1) && !(this.trickMode == 10 && this.stunState == 0 && this.steerCommand != 1) || (this.trackDistance <= 400 || this.trackDistance > 475) && (this.trackDistance <= 2190 || this.trackDistance > 2265) && (this.trackDistance <= 4052 || this.trackDistance > 4150) && !this.airborne) {
                    return;
                }

                this.steerCommand = 2;
                // An upright bike starts this lean at 1, and updateGame counts up from there.
                if(this.leanAngle == 0)
                    this.leanAngle = 1;

                return;
            case 6:
            default:
                return;
            }
            
    case -5:
            // The first press only starts the race and leaves steerCommand at -2, so a fresh race
            // needs a second press before the bike accelerates. Later presses switch to
            // accelerate, which also straightens the lean on the ground. Presses during a crash
            // are ignored.
            if(!started){
            started=true;
            return;
            }
            if(this.stunState == 0) {
                this.steerCommand = 0;
                return;
            }else
            return;
        case 48:
            return;
            
        case 49:
            // Tricks need the bike airborne, no trick already running and no crash.
            // leanAngle 0 makes paint draw the trick pose instead of a rotation sprite.
            if(!this.airborne || this.trickMode != 0 || this.stunState != 0) {
                return;
            }

            // Keys 1, 2, 3, 7, 8 and 9 start tricks 1 to 6 in that order, each under the same
            // airborne, idle and not-crashed test.
            this.trickMode = 1;
            this.leanAngle = 0;
            return;
        case 50:
            if(!this.airborne || this.trickMode != 0 || this.stunState != 0) {
                return;
            }

            this.trickMode = 2;
            this.leanAngle = 0;
            return;
        case 51:
            if(!this.airborne || this.trickMode != 0 || this.stunState != 0) {
                return;
            }

            this.trickMode = 3;
            this.leanAngle = 0;
            return;
        case 52:
            if(!(this.trickMode == 0 && this.stunState == 0 && this.steerCommand != 2) && !(this.trickMode == 10 && this.stunState == 0 && this.steerCommand != 2) || (this.trackDistance <= 400 || this.trackDistance > 475) && (this.trackDistance <= 2190 || this.trackDistance > 2265) && (this.trackDistance <= 4052 || this.trackDistance > 4150) && !this.airborne) {
                return;
            }

            this.steerCommand = 1;
            if(this.leanAngle == 0)
                this.leanAngle = 35;

            return;
        case 53:
            if(!started){
            started=true;
            return;
            }
            if(this.stunState == 0) {
                this.steerCommand = 0;
                return;
            }else
            return;
		
        case 54:
            if(!(this.trickMode == 0 && this.stunState == 0 && this.steerCommand != 1) && !(this.trickMode == 10 && this.stunState == 0 && this.steerCommand != 1) || (this.trackDistance <= 400 || this.trackDistance > 475) && (this.trackDistance <= 2190 || this.trackDistance > 2265) && (this.trackDistance <= 4052 || this.trackDistance > 4150) && !this.airborne) {
                return;
            }

            this.steerCommand = 2;
            if(this.leanAngle == 0)
                this.leanAngle = 1;

            return;
        case 55:
            if(!this.airborne || this.trickMode != 0 || this.stunState != 0) {
                return;
            }

            this.trickMode = 4;
            this.leanAngle = 0;
            return;
        case 56:
            if(!this.airborne || this.trickMode != 0 || this.stunState != 0) {
                return;
            }

            this.trickMode = 5;
            this.leanAngle = 0;
            return;
        case 57:
            if(!this.airborne || this.trickMode != 0 || this.stunState != 0) {
                return;
            }

            this.trickMode = 6;
            this.leanAngle = 0;
        }
    }

   /**
    * Moves the race on by one tick and then always repaints, even while paused, waiting or over.
    * Within a tick the order is: rivals, animation counters, bonus timer and sound, clock, lap
    * wrap, crash timer or roll-back, takeoff checks, ramp lean steps, hang time, movement and
    * landing, steering, and last the ramp-zone crash check.
    */
   public final void updateGame() {
    if (!this.gameOver && !this.paused && started) {       
        if(game.menu.gameMode ==1 ){
                this.rivalOne.update();
                this.rivalTwo.update();
                this.rivalThree.update();
            }
            
            
            if (!this.airborne && this.trickMode == 0) {
                // Mud frame counter, cycling 0 to 7.
                ++this.frameIndex;
                if (this.frameIndex == 8) {
                    this.frameIndex = 0;
                }
            }
            if (this.bonusIndex > 0) {
                ++this.boostTimer;
                // The bonus sound plays once per banner, on its first tick, and only when
                // soundMode is 0. Any exception from start() is swallowed.
                if (game.menu.soundMode == 0 && this.boostTimer == 1) {
                    try {
                        this.bonusSound.start();
                    } catch (Exception e) {
                    }
                }
            }
            ++this.tickCounter;
            // 15 ticks make one clock second, and 60 seconds roll over into a minute.
            if (this.tickCounter == 15) {
                ++this.seconds;
                this.tickCounter = 0;
                if (this.seconds == 60) {
                    this.seconds = 0;
                    ++this.minutes;
                    
                }
            }
            ++this.spriteFrame;
            if (this.spriteFrame == 3) {
                this.spriteFrame = 0;
            }
            if (this.trickMode != 0) {
                ++this.trickTimer;
            }
            
            // The lap wrap keeps any overshoot, so 5204 becomes 4. Reaching laps 2, 3 and 4 awards
            // 100, 200 and 300 points, and lap 4 ends the race, so three laps are run.
            if (this.trackDistance >= 5200) {
                this.trackDistance -= 5200;
                if (this.lap != 4) {
                    ++this.lap;
                    
                    if (this.lap == 2) {
                        this.score += 100;
                    } else if (this.lap == 3) {
                        this.score += 200;
                    } else if (this.lap == 4) {
                        this.score += 300;
                        this.gameOver=true;
                        
                    } 
                } 
            }

            // A crash lasts 25 ticks, with the sound on the first. After that the ride returns to
            // a standstill with steerCommand -2, so the start key must be pressed again to
            // accelerate. trackDistance is kept.
            if (this.stunState == 1 || this.stunState == 2) {
                ++this.landingTimer;
                if (game.menu.soundMode == 0 && this.landingTimer == 1) {
                    try {
                        this.crashSound.start();
                    } catch (Exception e) {
                    }
                }
                if (this.landingTimer == 25) {
                    this.trickMode = 0;
                    this.landingTimer = 0;
                    this.speed = 0;
                    this.steerCommand = -2;
                    this.leanAngle = 0;
                    this.trickTimer = 0;
                    this.stunState = 0;
                    this.cooldown = false;
                    airborne=false;
                    this.cameraY = 0;
                }
            } else if (this.stunState == 3) {
                // During a roll-back the bike moves backwards by speed/2 per tick, which is 8 at
                // the speed of 16 set at the end of updateGame. Inside a ramp zone it also drops
                // by the same amount, and every layer wraps in the opposite direction.
                if ((this.trackDistance > 400 && this.trackDistance <= 475) || (this.trackDistance > 2190 && this.trackDistance <= 2265) || (this.trackDistance > 4052 && this.trackDistance <= 4150)) {
                    this.bikeY += this.speed / 2;
                }

                this.cameraY -= this.speed / 4;
                if (this.cameraY < 0) {
                    this.cameraY = 0;
                }

                this.trackDistance -= this.speed / 2;
                this.scrollX -= this.speed / 2;
                this.bgFarX -= this.speed / 2;
                this.bgMidX -= this.speed / 2;
                this.bgNearX -= this.speed / 2;
                this.bgGroundX -= this.speed / 2;
                if (this.bgGroundX <= -125) {
                    this.bgGroundX += 125;
                }

                if (this.bgNearX <= -49) {
                    this.bgNearX += 49;
                }

                if (this.bgMidX <= -115) {
                    this.bgMidX += 115;
                }

                if (this.bgFarX <= -188) {
                    this.bgFarX += 188;
                    if (this.wheelPhase == 0) {
                        this.wheelPhase = 1;
                    } else if (this.wheelPhase == 1) {
                        this.wheelPhase = 2;
                    } else {
                        this.wheelPhase = 0;
		   }
                }
            }
            
            // Takeoff windows cover the 10 units after the first two ramp tops (475 and 2265) and
            // the last 10 units of the third ramp zone. A jump lifts the bike by a full speed and
            // the camera by half, so at speed 16 that is 16 and 8 pixels. cooldown and jumpFlag
            // stop the window from firing again.
            if (this.trackDistance > 475 && this.trackDistance <= 485 && !this.cooldown && this.jumpFlag == 0) {
                this.cooldown = true;
                this.airborne=true;
		this.bikeY -= this.speed;
                this.cameraY +=this.speed / 2;
                this.jumpFlag = 1;
            }

            if (this.trackDistance > 2265 && this.trackDistance <= 2275 && !this.cooldown && this.jumpFlag == 0) {
                this.cooldown = true;
                this.airborne=true;
                this.bikeY -= this.speed;
                this.cameraY += this.speed / 2;
                this.jumpFlag = 1;
            }
            
             if (this.trackDistance > 4140 && this.trackDistance <= 4150 && !this.cooldown && this.jumpFlag == 0) {
                this.cooldown = true;
                this.airborne=true;
		this.bikeY -= this.speed;
                this.cameraY +=this.speed / 2;
                this.jumpFlag = 1;
            }

            // While climbing outside hang time, each 10-unit band of a ramp steps the sprite 35 →
            // 34 → 33 → 32. Each step only happens from the value just before it, so a bike that
            // arrives already leaning keeps its lean.
            if ((this.trackDistance > 400 && this.trackDistance <= 410 && !this.cooldown)
                    || (this.trackDistance > 2190 && this.trackDistance <= 2200 && !this.cooldown)
                    || (this.trackDistance > 4052 && this.trackDistance <= 4062 && !this.cooldown)) {
                if (this.leanAngle == 0) {
                    this.leanAngle = 35;
                }
            } else if ((this.trackDistance > 410 && this.trackDistance <= 420 && !this.cooldown)
                    || (this.trackDistance > 2200 && this.trackDistance <= 2210 && !this.cooldown)
                    || (this.trackDistance > 4062 && this.trackDistance <= 4072 && !this.cooldown)) {
                if (this.leanAngle == 35) {
                    this.leanAngle = 34;
                }
            } else if ((this.trackDistance > 420 && this.trackDistance <= 430 && !this.cooldown)
                    || (this.trackDistance > 2210 && this.trackDistance <= 2220 && !this.cooldown)
                    || (this.trackDistance > 4072 && this.trackDistance <= 4082 && !this.cooldown)) {
                
                    if (this.leanAngle == 34) {
                    this.leanAngle = 33;
                }
            } else if (((this.trackDistance > 430 && this.trackDistance <= 475 && !this.cooldown)
                    || (this.trackDistance > 2220 && this.trackDistance <= 2265 && !this.cooldown)
                    || (this.trackDistance > 4082 && this.trackDistance <= 4150 && !this.cooldown))
                    && this.leanAngle == 33) {
                this.leanAngle = 32;
            }
            
            // cooldown doubles as the hang-time flag. While it is set, none of the climb or
            // descent branches below run, so the bike holds its height in the air. It clears after
            // 6 * speed / 2 ticks, which is 3 * speed: 48 ticks at speed 16.
            if (this.cooldown) {
                ++this.cooldownTicks;
                if (this.cooldownTicks == (6 *speed / 2)) {
                    this.cooldown = false;
                    this.cooldownTicks = 0;
                }
            }
            
            // Movement only runs when speed/2 is positive and the rider is not crashed. In a ramp
            // zone the bike rises by speed/2 and the camera by speed/4; elsewhere it falls back
            // toward 79 while the camera eases down.
            if (this.speed / 2 > 0 && this.stunState == 0) {
                if (this.trackDistance > 400 && this.trackDistance <= 475 && !this.cooldown) {
                    this.bikeY -= this.speed / 2;
                    this.cameraY += this.speed / 4;
                } else if (this.trackDistance > 2190 && this.trackDistance <= 2265 && !this.cooldown) {
                    this.bikeY -= this.speed / 2;
                    this.cameraY += this.speed / 4;
		} else if (this.trackDistance > 2265 && this.trackDistance <= 2440 && !this.cooldown) {
                    if (this.bikeY <= 60) {
                        this.bikeY += this.speed / 2;
			if (this.bikeY > 60) {
                        this.bikeY = 60;
                       }
                   }

		} else if (this.trackDistance > 4052 && this.trackDistance <= 4150 && !this.cooldown) {
                this.bikeY -= this.speed / 2;
                this.cameraY += this.speed / 4;
                } else if (this.bikeY <= 79 && !this.cooldown) {
                    this.bikeY += this.speed / 2;
                    this.cameraY -= this.speed / 4;
                    if (this.cameraY < 0) {
                        this.cameraY = 0;
                      }

                // On landing the bike snaps to the ground and the camera resets. Landing with a
                // trick still running causes a crash. Landing from a jump costs a third of the
                // speed (16 − 16/3 = 11) and sets steerCommand to 0 so acceleration resumes.
                if (this.bikeY >= 79) {
                    this.bikeY = 79;
                    this.cameraY = 0;
                    if (this.trickMode != 0) {
                         this.stunState = 1;// landed mid-trick: crash
                         this.speed =0;
                       }
                   if(airborne)steerCommand=0;
                   if(airborne)speed-=(speed/3);
                   // This clear must stay after the two airborne tests above. Clearing it first
                   // would skip both the speed loss and the return to accelerate.
                   airborne=false;
                   jumpFlag = 0;
                 }
                }
                // Forward progress: trackDistance, the rival offset and every layer advance by
                // speed/2, and each layer wraps by its tile width.
                this.trackDistance += this.speed / 2;
                this.scrollX += this.speed /2 ;
                this.bgFarX += this.speed /2;
                this.bgMidX += this.speed /2;
                this.bgNearX += this.speed /2;
                this.bgGroundX += this.speed / 2;
                if (this.bgGroundX >= 125) {
                this.bgGroundX -= 125;
                }

                if (this.bgNearX >= 49) {
                this.bgNearX -= 49;
                }

                if (this.bgMidX >= 115) {
                this.bgMidX -= 115;
                }

                if (this.bgFarX >= 188) {
                this.bgFarX -= 188;
                 if (this.wheelPhase == 0) {
                 this.wheelPhase = 1;
                } else if (this.wheelPhase == 1) {
                this.wheelPhase = 2;
                } else {
                this.wheelPhase = 0;
                }
               }
            }

            // Applies steerCommand. Case -1 removes 1 speed every 5 ticks. Case 0 adds 1 every 5
            // ticks up to 16 while on the ground and not crashed. Also in case 0, on the ground,
            // the lean straightens one step per two ticks toward 0 or toward 35, and 35 then
            // becomes 0.
            switch(this.steerCommand) {
            case -1:
                if (this.speed > 0) {
                ++this.accelTimer;
                    if ( this.accelTimer == 5) {
                     --this.speed;
                    this.accelTimer = 0;
                }
            }
                break;
            case 0:
                if (this.speed < 16 && this.stunState == 0 && !this.airborne) {
                ++this.accelTimer;
                    if (this.accelTimer == 5) {
                        ++this.speed;
                        this.accelTimer = 0;
                }
            }

                if (this.bikeY == 79) {
                if (this.leanAngle > 0 && this.leanAngle < 12) {
                ++this.steerDelay;
                if (this.steerDelay == 2) {
                  this.leanAngle--;
                  this.steerDelay = 0;
                }

                } else if (this.leanAngle < 35 && this.leanAngle > 24) {
                ++this.steerDelay;
                    if (this.steerDelay == 2) {
                      this.leanAngle++;
                      this.steerDelay = 0;
                   }
                }

                // A lean left anywhere in 12 to 24 while on the ground counts as a crash.
                if (this.leanAngle >= 12 && this.leanAngle <= 24) {
                    this.speed = 0;
                    this.stunState = 2;// crash
                }

                if (this.leanAngle == 35) {
                this.leanAngle = 0;
                }
            }
                break;
            case 1:
                // In the air, lean 1 rotates the sprite down from 35, one step every two ticks. At
                // 11, reached 48 ticks after 35, the rider gets 50 points and banner 7. The test
                // runs on every tick that leanAngle equals 11, and leanAngle stays at 11 for two
                // ticks.
                if(this.airborne){
                    if(this.leanAngle == 0)this.leanAngle = 35;
                    ++this.steerDelay;
                    if(this.steerDelay == 2) {
                       --this.leanAngle;
                       this.steerDelay = 0;
                    }
                   if(this.leanAngle ==11) {
                      this.score += 50;
                      this.bonusIndex = 7;
                   }   
                }else{
                   // On the ground the lean keeps drifting the same way. A bike stopped in 12–24
                   // at bikeY 79 crashes into fall layout 1.
                   if (this.leanAngle > 0 && this.leanAngle < 12) {
                   ++this.steerDelay;
                      if (this.steerDelay == 2) {
                          --this.leanAngle;
                         steerDelay = 0;
                    }
                   } else if (this.leanAngle > 24 && this.leanAngle <= 35) {
                      ++this.steerDelay;
                      if (this.steerDelay == 2) {
                          --this.leanAngle;
                          this.steerDelay = 0;
                       }
                      } else if (this.leanAngle >= 12 && this.leanAngle <= 24 && this.bikeY == 79) {
                              this.speed = 0;
                              this.stunState = 1;// crash
                           }
                    }  
                break;
            case 2:
                // In the air, lean 2 counts up from 0, turning 35 into 0 first. At 23, reached 46
                // ticks after 0, the rider gets 55 points and banner 8, again on each tick the
                // value is held.
                if(this.airborne){
                     if(this.leanAngle == 35)this.leanAngle = 0;
                      ++this.steerDelay;
                      if(this.steerDelay == 2) {
                          ++this.leanAngle;
                          this.steerDelay = 0;
                      }  
                      if(this.leanAngle ==23) {
                        this.score += 55;
                        this.bonusIndex = 8;
                      }
                 }else{
                if (this.leanAngle == 35) {
                this.leanAngle = 0;
                } else if (this.leanAngle < 35 && this.leanAngle > 24) {
                ++this.steerDelay;
                    if (this.steerDelay == 2) {
                      ++this.leanAngle;
                      this.steerDelay = 0;
                    }
                } else if (this.leanAngle > 0 && this.leanAngle < 12) {
                ++this.steerDelay;
                if (this.steerDelay == 2) {
                 ++this.leanAngle;
                this.steerDelay = 0;
                }
                } else if (this.leanAngle >= 12 && this.leanAngle <= 24 && this.bikeY == 79) {
                this.speed = 0;
                 this.stunState = 2;// crash
                }
               }
             }  
            // Any crash within 50 units before or after a ramp zone becomes a roll-back at speed
            // 16. Once the roll-back leaves that area it turns into an ordinary crash with speed
            // 0. For example, a crash at 450 rolls back 8 units per tick and passes 350 after 13
            // ticks.
            if(this.stunState > 0 && (this.trackDistance >350 && this.trackDistance <= 525 ||  this.trackDistance >2140 && this.trackDistance <= 2315 ||
           this.trackDistance > 4002 && this.trackDistance <= 4200)) {
            this.stunState = 3; // knocked back down the ramp
            this.speed = 16;
           } else if (this.stunState == 3) {
            this.stunState = 1; // rolled out of the ramp zone: crash pose, then the 25-tick reset
            this.speed = 0;
           }
        }
        // Repaints on every call, which is how paint gets to show the pause, prompt and race-over
        // screens.
        this.repaint();
        }
    
     /**
      * Owner object passed to the constructor. It supplies the menu settings read here (gameMode,
      * bikeColor, soundMode) along with the display and controller used to switch back to the
      * menu.
      */
     DareDevil160 game;
     
}
