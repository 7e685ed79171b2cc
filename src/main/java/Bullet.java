/*
 * Models one projectile that is armed by init, initPattern or initHoming, then advanced once per
 * tick by update and painted by draw until its life runs out or its explosion ends. Each
 * initializer picks a sprite sheet, a frame, a per-tick velocity in dx and dy and a life count
 * from the shot type or pattern. update then applies per-type behaviour, such as the turn of type
 * 3 shots, the reversal of type 35 beams and the retargeting of type 10 shots, before moving by dx
 * and dy or, for homing shots, along a fixed compass direction in thousandths of a pixel. Calling
 * explode swaps in a three-frame explosion that ends with the bullet inactive.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {

  /**
   * Set true by each initializer and cleared by update once life reaches zero or the last
   * explosion frame has shown; draw paints nothing while it is false.
   */
  public boolean active = false;
  private boolean lostTarget;
  /**
   * When true, update moves through steerByAngle along angleIndex instead of adding dx and dy;
   * only initHoming sets it.
   */
  private boolean useAngle;
  public boolean exploding;
  /**
   * Enemy followed by type 10 shots; initPattern resets it to null for that type and update picks
   * one from the world's enemies.
   */
  private Sprite target;
  
  /**
   * Life value at which dy changes sign for type 35 beams and for patterns 6 and 7; only the type
   * 35 branch of initPattern assigns it.
   */
  public int halfLife;
  public int speed;
  public int type;
  public int hitX;
  public int hitY;
  public int posX;
  public int posY;
  public int frame;
  public int width;
  public int height;
  /**
   * Position in thousandths of a pixel for homing movement, kept in step with posX and posY by
   * moveSubpixel.
   */
  private int subX;
  private int subY;
  /**
   * Index 0 to 15 into sinTable and cosTable, chosen once at spawn by directionOf.
   */
  private int angleIndex;
  public int life;
  private int moveType;
  private int frameWidth;
  private int frameHeight;
  private int bottomY;
  private int dx,dy;
  private Image image;
  
  /**
   * Sine of 16 compass steps of 22.5 degrees scaled by 1000, index 0 pointing north and rising
   * clockwise; cosTable holds the matching cosines, so index 4 gives x 1000 and y 0.
   */
  private static final int[] sinTable = new int[]{0,383,707,924,1000,924,707,383,0,-383,-707,-924,-1000,-924,-707,-383};
  private static final int[] cosTable = new int[]{1000,924,707,383,0,-383,-707,-924,-1000,-924,-707,-383,0,383,707,924};


  private void setImage(Image inImg, int inWidth, int inHeight) {
    image = inImg;
    frameWidth = inWidth;
    frameHeight = inHeight;
  } 

  /**
   * Exploding bullets show the explosion frame, type 35 beams are four nested filled rectangles,
   * and every other type draws cell frame from a horizontal strip of frameWidth-wide cells.
   */
  public final void draw(Graphics g) {
    if(active) {
      if(exploding) {
        GameCanvas.drawClipped(g, image, frameWidth*frame, 0, frameWidth, frameHeight, posX, posY);
	  }
      else {
      if(type == 35) {
        // Only the band from bottomY to bottomY + frameHeight is drawn, so the beam shows only
        // where it has moved below its spawn lower edge.
        g.setClip(0, bottomY, GameCanvas.screenWidth, frameHeight);
        g.setColor(0x5352AC);
        g.fillRect(posX, posY, frameWidth, frameHeight);
        g.setColor(0x0088FF);
        g.fillRect(posX+1, posY, frameWidth-2, frameHeight-1);
		g.setColor(0x98F8FF);
        g.fillRect(posX+2, posY, frameWidth-4, frameHeight-2);
		g.setColor(0xFFFF81);
        g.fillRect(posX+3, posY, frameWidth-6, frameHeight-3);
        // Restores the full-screen clip so later drawing is not cut to the band.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      }
      else {
        GameCanvas.drawClipped(g, image, frameWidth*frame, 0, frameWidth, frameHeight, posX, posY); 
      }
    }
	}
  }
 
  private void setPosition(int x, int y) {
    posX = x;
    posY = y;
  }
 
  public final void init(int shotType, int x, int y) {
    // The bullet strip holds 19 equal frames side by side, so one frame is a nineteenth of the
    // image width.
    setImage(GameImages.getInstance().bulletImage,GameImages.getInstance().bulletImage.getWidth()/19,GameImages.getInstance().bulletImage.getHeight());
    useAngle = false;
    life = 8;
    type = shotType;
    setPosition(x,y);
    exploding = false;
    dx=dy=0;
    moveType = 0;
    // Types not listed keep the frame from this object's previous use and do not move, since dx
    // and dy were zeroed above.
    switch(type){
       case 0: speed = 2; frame = 0; dx=20; dy=0; break;
       case 1: speed = 4; frame = 1; dx=20; dy=0; break;
       case 2: speed = 4; frame = 2; dx=20; dy=0; break;
       // Types 3, 33, 333 and 334 travel vertically by a third of a unit per tick for 20 ticks;
       // update later turns them sideways.
       case 3: speed = 5; frame = 3; dx=0; dy=-GameCanvas.unit/3; life=20;break;
       case 4: speed = 2; frame = 4; dx=20; dy=0; break;
       case 5: speed = 3; frame = 5; dx=20; dy=0; break;
       case 6: speed = 3; frame = 6; dx=20; dy=0; break;
       case 7: speed = 5; frame = 7; dx=20; dy=0; break;
       case 8: speed = 2; frame = 8; dx=20; dy=-5; break;
       case 9: speed = 2; frame = 9; dx=20; dy=5; break;
       case 33: speed = 5; frame = 3; dx=0; dy=GameCanvas.unit/3; life=20;break;
       case 77: speed = 6; frame = 7; dx=20; dy=0; break;
       case 333: speed = 10; frame = 3; dx=0; dy=-GameCanvas.unit/3; life=20;break;
       case 334: speed = 10; frame = 3; dx=0; dy=+GameCanvas.unit/3; life=20;break;
    }
    setHitbox(0, 0, frameWidth, frameHeight);
    active = true;
  }

  /**
   * The pattern value selects dx, dy and sometimes life; types 1000 and above take frame type -
   * 1000 from the attack icon sheet of eight frames, type 36 takes a single-frame enemy image only
   * under pattern 3, and type 10 overrides the table's velocity.
   */
  public final void initPattern(int shotType, int X, int Y, int pattern) {
    setImage(GameImages.getInstance().bulletImage,GameImages.getInstance().bulletImage.getWidth()/19,GameImages.getInstance().bulletImage.getHeight());
    useAngle = false;
    speed = 5;
    life = 60;
    exploding = false;
    type = shotType;
    moveType = pattern;
    setPosition(X,Y);
    dx=dy=0;
    if(type == 35){
      life = 40;
      // The beam spans unit/2 by 10 units, and the pattern value becomes its horizontal speed, not
      // a movement pattern. bottomY keeps its lower edge at spawn for the clip in draw.
      frameWidth = GameCanvas.unit>>1;
      frameHeight = 10*GameCanvas.unit;
      frame = 0;
      dx = moveType;
      moveType = 0;
      dy = GameCanvas.unit>>1;
      bottomY = posY + frameHeight;
      halfLife = life/2;
      setHitbox(0, 0, frameWidth, frameHeight);
      active = true;
    }
    else{
      if(type >= 1000){
        setImage(GameImages.getInstance().attackIcon, GameImages.getInstance().attackIcon.getWidth()>>3, GameImages.getInstance().attackIcon.getHeight());
        frame = type - 1000;
      }
      else if(type != 36) frame = type;
      switch(moveType){
       case  1: dx = -(GameCanvas.unit>>1); dy = -7; break; //slightly up
       case  2: dx = -(GameCanvas.unit>>1); dy = 7; break; //slightly down
       // Patterns 21 to 26 fan out leftwards; update zeroes dy when life reaches 25, so with life
       // 60 the first 35 moves spread and later moves are level.
       case 21: dx = -6; dy = -5; break;
       case 22: dx = -6; dy = -3; break;
       case 23: dx = -6; dy = -1; break;
       case 24: dx = -6; dy = +1; break;
       case 25: dx = -6; dy = +3; break;
       case 26: dx = -6; dy = +5; break;
       case 3: //straight
               if(type == 36){
                 setImage(GameImages.getInstance().enemy13Image, GameImages.getInstance().enemy13Image.getWidth(), GameImages.getInstance().enemy13Image.getHeight());
                 frame = 0; 
                 dx = -4;
               }
               else{
                 dx = -7; dy=0;
               } break;
        case 4: dx = 7; dy = 0; break; //straight right
        case 6: dx = -(GameCanvas.unit>>1); dy =-5; break;
        case 7: dx = -(GameCanvas.unit>>1); dy = 5; break;
        // Patterns 111 to 182 are sixteen directions clockwise from nearly straight up, each step
        // about 4.5 to 5.1 pixels long, living 40 ticks.
        case 111: life = 40 ; dx = +1; dy = -5; break;
        case 112: life = 40 ; dx = +2; dy = -4; break;
        case 121: life = 40 ; dx = +4; dy = -2; break;
        case 122: life = 40 ; dx = +5; dy = -1; break;
        case 131: life = 40 ; dx = +5; dy = +1; break;
        case 132: life = 40 ; dx = +4; dy = +2; break;
        case 141: life = 40 ; dx = +2; dy = +4; break;
        case 142: life = 40 ; dx = +1; dy = +5; break;
        case 151: life = 40 ; dx = -1; dy = +5; break;
        case 152: life = 40 ; dx = -2; dy = +4; break;
        case 161: life = 40 ; dx = -4; dy = +2; break;
        case 162: life = 40 ; dx = -5; dy = +1; break;
        case 171: life = 40 ; dx = -5; dy = -1; break;
        case 172: life = 40 ; dx = -4; dy = -2; break;
        case 181: life = 40 ; dx = -2; dy = -4; break;
        case 182: life = 40 ; dx = -1; dy = -5; break;
        // Patterns 11 to 18 are eight directions clockwise from straight up, stepping 6 along an
        // axis or 3 on each axis for diagonals.
        case 11: speed = 100; life = 40; dx = 0; dy = -6; break;
        case 12: speed = 100; life = 40; dx = 3; dy = -3; break;
        case 13: speed = 100; life = 40; dx = 6;  dy = 0; break;
        case 14: speed = 100; life = 40; dx = 3;  dy = 3; break;  
        case 15: speed = 100; life = 40; dx = 0;  dy = 6; break;
        case 16: speed = 100; life = 40; dx = -3; dy = 3; break; 
        case 17: speed = 100; life = 40; dx = -6; dy = 0; break;
        case 18: speed = 100; life = 40; dx = -3; dy = -3; break; 
        default: break;
      }
      // Type 10 flies right at 10 per tick with a vertical slope of three times the pattern, so
      // pattern 2 gives dy 6; moveType still holds the raw pattern for update's pattern switch.
      if(type == 10) {
        lostTarget = false;
        target = null;
        speed = 100;
        life = 40;
        dx = 10;  dy = 3 * pattern;
        active = true;
      }
      
      // Types 14 to 16 get a fixed 7 by 7 hitbox instead of the full frame.
      if (type == 14 || type == 15 || type == 16) {
        setHitbox(0, 0, 7, 7);
      }
      else setHitbox(0, 0, frameWidth, frameHeight);
      
      active = true;
    }

  }

  /**
   * Negative width or height is rejected with IllegalArgumentException; the offset is not checked.
   */
  private void setHitbox(int x, int y, int w, int h) {
    if(w >= 0 && h >= 0) {
      hitX = x;
      hitY = y;
      width = w;
      height = h;
      return;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Picks one of 16 compass directions toward the player once at spawn and keeps it; update moves
   * along it by half a unit per tick for up to 100 ticks. setImage and setPosition must run before
   * directionOf, because it measures from the centre built from posX, posY and the frame size.
   */
  public final void initHoming(int shotType, int X, int Y, Player target) {
    setImage(GameImages.getInstance().bulletImage,GameImages.getInstance().bulletImage.getWidth()/19,GameImages.getInstance().bulletImage.getHeight());
    useAngle = true;
    exploding = false;
    life = 100;
    type = shotType;
    dx=dy=0; 
    setPosition(X, Y);
    moveType = 0;
    angleIndex = directionOf(target); 
    frame = shotType;
    if(shotType == 14 ||shotType == 15||shotType == 16)
     setHitbox(0, 0, 7,7); 
    else setHitbox(0, 0, frameWidth, frameHeight);
    active = true;
  }
  
  /**
   * Switches to the three-frame explosion strip; update then shows frames 0, 1 and 2 without
   * moving and deactivates on the next call.
   */
  public final void explode() {
    exploding = true;
    frame = 0;
    setImage(GameImages.getInstance().explosionImage, GameImages.getInstance().explosionImage.getWidth()/3, GameImages.getInstance().explosionImage.getHeight());
  }


  /**
   * Explosion frames take priority, then expiry, then per-type behaviour, then movement, and
   * finally life drops by one, so a bullet with life 8 moves eight times and goes inactive on the
   * ninth call.
   */
  public final void update(){
    if(exploding) {
      if(frame < 2) frame++;
      else {
        exploding = false;
        active = false;
      }
    return;
    }
    else if(life <= 0 ) { 
      active = false; 
      useAngle = false; 
      return;
    } else {
      switch(type){
        case 33: 
        case 3: 
	    case 333:
	    case 334:frame = 3;
               // While life is 16 or less but still above unit/2, dx grows by unit/2 each tick and
               // vertical motion stops, bending the shot into an accelerating sideways flight.
               if((life < 17) && life > (GameCanvas.unit>>1)) { 
                   dx += (GameCanvas.unit>>1) ; dy = 0; 
               } 
               break;
        // With life 40 and halfLife 20 the beam moves down for 20 ticks and then back up.
        case 35: if(life == halfLife) {
                                     dy *= -1;
                                   }
                 break;          
        // Retargeting starts once life drops below 35 and runs only while the target is missing or
        // hidden and the shot has not given up.
        case 10: if(life < 35 && !lostTarget && (target == null || !target.visible)) {
                      int i = 0;
                      // The first loop stops at the first visible enemy. The second continues
                      // from that index and keeps whichever visible enemy is nearest
                      // horizontally.
                      for( ; i < GameWorld.getInstance().enemies.length; i++) {
                        if(GameWorld.getInstance().enemies[i].visible) {
                          target = GameWorld.getInstance().enemies[i];
                          break;
                        }
                      }
                      for( ; i < GameWorld.getInstance().enemies.length; i++) {
                        if(GameWorld.getInstance().enemies[i].visible) {
                          if(Math.abs(posX - GameWorld.getInstance().enemies[i].posX) <
                             Math.abs(posX - target.posX))
                             target = GameWorld.getInstance().enemies[i]; 
                        }
                      }
                    // A visible target gets the velocity aimed at a point 5 pixels into it;
                    // otherwise the shot flies right at 15 and lostTarget ends further searches.
                    if(target != null && target.visible) {
                      setVelocity(posX - (target.posX + 5), posY - (target.posY + 5), 15, 1);
                    } else {
                      dx = 15;
                      dy = 0;
                      lostTarget = true;
                    }
                 }
                 // Every fourth tick the course is re-aimed at a still-visible target.
                 if(life%4 == 0) {
                   if(target != null && target.visible) {
                     setVelocity(posX - (target.posX + 5), posY - (target.posY + 5), 15, 1);
                   }
                 }
                 // Cycles frames 10 to 13: nextFrame moves 13 to 14, which is set back to 10.
                 nextFrame(); if(frame == 14) frame = 10;
                 break;
        // Cycles frames 17 and 18: nextFrame wraps 19 to 0, which is set back to 17.
        case 17: nextFrame(); if(frame == 0) frame=17;break;
       
        default:
                 break;
      }
		if(!useAngle ) {
      	 switch(moveType) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26: if(life == 25) { dy = 0; } break;
            case 6 :
            case 7 : if(life == halfLife){
                       dy *= -1;
                     } 
           
      	 }
      	 move(dx, dy);
      }
      else steerByAngle(GameCanvas.unit >> 1, angleIndex);      
      life--;
    }
  }

  private void move(int diffX, int diffY) {
    posX += diffX;
    posY += diffY;
  } 
  
  private void nextFrame() {
    frame++;
    if(frame >= 19) { frame =0; }
  }
  
  // Aims the velocity against the given offset, halving it until it fits within max
  private void setVelocity(int x, int y, int max, int mode) {
    // The sign points against the offset: callers pass own position minus target, so a positive x
    // means the target lies left and dx becomes negative.
    if(x >= 0) { dx = -1; } else { dx = 1; x = -x; }
    if(y >= 0) { dy = -1; } else { dy = 1; y = -y; }
    
    switch(mode) {
      // Mode 1 halves both axes together until both fit, keeping the direction roughly; an offset
      // of -80, 20 with max 15 becomes 40, 10 then 20, 5 then 10, 2, giving dx 10 and dy -2.
      case 1: if(x > max || y > max) { while(x > max || y > max) { x = (x >> 1); y = (y >>  1); } }
              dx *= x; dy *= y;
              break;  
      // Mode 2 halves each axis on its own until it fits, so the ratio between them can change.
      case 2: if(x > max || y > max) { while(x > max) { x = (x >> 1); } while (y > max) { y = (y >>  1); } }
              dx *= x; dy *= y;
              break;
      // Any other mode leaves a step of 1 or -1 on each axis.
      default: break;
    }
  }
  
  /**
   * Components are in thousandths of a pixel, so index 4 with speed s moves s pixels east per
   * call.
   */
  private void steerByAngle(int speed, int angle) {
    moveSubpixel(sinTable[angle] * speed,
               -cosTable[angle] * speed);
  }
  
  /**
   * Fractional progress carries over in subX and subY; when they are more than one pixel from posX
   * and posY, as after a new init, they restart at the current position. For speed 3 at index 2, x
   * grows by 2121, moving 2 pixels and keeping 121.
   */
  private void moveSubpixel(int x, int y) {
    int sx = posX;
    int sy = posY;
    int diffX = Math.abs(subX - sx * 1000);
	int diffY = Math.abs(subY - sy * 1000); 
    if(diffX > 1000 ||
       diffY >1000) {
      subX = sx * 1000;
      subY = sy * 1000; 
    }
    subX += x;
    subY += y;
    setPosition(subX / 1000, subY / 1000);
  }
   
         //0 = north, 4 = east, 8 = south, 12 = west
         private int directionOf(Player target) {
          int dir = -1;
          // A target within 6 pixels of the bullet's centre row counts as due east or west, and
          // within 6 of its centre column as due north or south. Otherwise its quadrant chooses
          // the diagonal when the horizontal and vertical gaps differ by at most 6 (5 toward
          // north-east), else the neighbouring index on the side of the larger gap; a target 30
          // left and 10 up gives gap 20 and index 13.
          if(target.getCenterY() <= centerY() + 6 
                    && target.getCenterY() >= centerY() - 6) {//4 or 12
            if(target.posX < posX) {//12 (west)
              dir = 12;
            } else {//4 (east)
              dir = 4;
            }
          } else if(target.getCenterX() >= centerX() - 6
                  && target.getCenterX() <= centerX() + 6) {//8 or 0
            if(target.posY > posY) {//8 (south)
              dir = 8;
            } else {//0 (north)
              dir = 0;
            }
          } else if(target.getCenterX() <= centerX()
                    && target.getCenterY() <= centerY()) {//13,15,14
          if(distanceGap(target) <= 6) {
              dir = 14;//diagonal 
            } else if(Math.abs(target.getCenterX() - centerX()) > Math.abs(target.getCenterY() - centerY())) {
              dir = 13;
            } else {
              dir = 15;
            }              
          } else if(target.getCenterX() <= centerX()
                    && target.getCenterY() >= centerY()) {//9,11,10
            if(distanceGap(target) <= 6) {
              dir = 10;//diagonal 
            } else if(Math.abs(target.getCenterX() - centerX()) > Math.abs(target.getCenterY() - centerY())) {
              dir = 11;
            } else {
              dir = 9;
            }
          } else if(target.getCenterX() >= centerX()
                    && target.getCenterY() >= centerY()) {//5,6,7 
        	if(distanceGap(target) <= 6) {
              dir = 6;//diagonal 
            } else if(Math.abs(target.getCenterX() - centerX()) > Math.abs(target.getCenterY() - centerY())) {
              dir = 5;
            } else {
              dir = 7;
            }
          } else if(target.getCenterX() >= centerX()
                    && target.getCenterY() <= centerY()) {//1,2,3
        	if(distanceGap(target) <= 5) {
              dir = 2;//diagonal 
            } else if(Math.abs(target.getCenterX() - centerX()) > Math.abs(target.getCenterY() - centerY())) {
              dir = 3;
            } else {
              dir = 1;
            }
          }
          return dir;
        }
         
        /**
         * Difference between the horizontal and vertical centre gaps; zero means exactly diagonal.
         */
        private int distanceGap(Player target) {
          return Math.abs(Math.abs(target.getCenterX() - centerX()) - Math.abs(target.getCenterY() - centerY()));
        }
        
        private int centerX() {
          return posX + frameWidth/2;
        }
        
        private int centerY() {
          return posY + frameHeight/2;
        }
}
