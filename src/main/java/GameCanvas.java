/*
 * Provides the full-screen canvas. At construction it reads device settings from the "/pi"
 * resource and derives static layout values from them: screen halves and quarters, a
 * sixteenth-width unit, and a square play area given by the clip fields and centre. paint hands
 * drawing to GalaxyOdyssey's overlay screen or current screen. keyPressed and keyReleased map
 * device key codes through keyCodes to action codes, then to bits in keyState. A release is held
 * in releasedMask until the state is next taken, so a brief tap is still seen once. pollKey adds a
 * delay after each reported key. loadLines and drawClipped are static helpers for resource text
 * and sprite-sheet drawing.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas {
    public static int centerY;
    public static int centerX;
    public static int clipLeft;
    public static int clipRight;
    public static int clipBottom;
    public static int clipTop;
    public static int baseWidth;
    public static int baseHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static int halfWidth;
    public static int halfHeight;
    public static int quarterWidth;
    public static int quarterHeight;
    public static int unit; // one sixteenth of the screen width
    private int keyState;
    private int releasedMask;
    public static Font smallFont;
    public static Font largeFont;
    private int[] keyCodes;
    /**
     * Holds the action for each slot of keyCodes. Actions -1 to -7 become bits 1 to 7, and the
     * digit characters '0' to '9' (48 to 57) become bits 8 to 17. '*' (42) uses bit 18, '#' (35)
     * uses bit 19, and -8 uses bit 20.
     */
    private int[] keyActions = {-6, -7, -1, -3, -2, -4, -5, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35, -8};
    private int pollCount;
    /**
     * hideNotify and showNotify set this flag, and volatile makes each change visible to other
     * threads that read it.
     */
    public volatile boolean paused;

    public GameCanvas() {
        loadConfig();
    }

    public final void paint(Graphics g) {
        // The clip is reset to the whole screen so that a clip left by earlier drawing does not
        // cut off this frame.
        g.setClip(0, 0, screenWidth, screenHeight);
        // When the overlay flag is set, only overlayScreen is painted. If it is null nothing is
        // drawn, and currentScreen is not tried.
        if (GalaxyOdyssey.overlayActive) {
            if (GalaxyOdyssey.instance.overlayScreen != null) {
                GalaxyOdyssey.instance.overlayScreen.paint(g);
            }
        } else if (GalaxyOdyssey.instance.currentScreen != null) {
            GalaxyOdyssey.instance.currentScreen.paint(g);
        }
    }

    public final void refresh() {
        repaint();
        // serviceRepaints blocks until the queued paint has run, so the frame is drawn when this
        // returns.
        serviceRepaints();
    }

    public final void resetKeys() {
        keyState = 0;
        releasedMask = 0;
    }

    public int takeKeyState() {
        // The returned value is taken before released bits are cleared. A key pressed and released
        // between two calls is therefore reported once, while keys still held stay set.
        int state = keyState;
        keyState &= ~releasedMask;
        releasedMask = 0;
        // Bits 6 and 7 (actions -6 and -7) are reported only once per press.
        keyState &= ~0x40;
        keyState &= ~0x80;
        return state;
    }

    private void loadConfig() {
        // "/pi" lists the screen size, the device key codes and two font specs.
        String[] tokens = loadLines("/pi", 29, 112);

        int idx = 0;
        // The first token is parsed but its value is not kept.
        Integer.parseInt(tokens[idx++]);
        screenWidth = Integer.parseInt(tokens[idx++]);
        screenHeight = Integer.parseInt(tokens[idx++]);

        // For example, a width of 176 gives halfWidth 88, quarterWidth 44 and unit 11.
        halfWidth = screenWidth >> 1;
        halfHeight = screenHeight >> 1;
        quarterWidth = screenWidth >> 2;
        quarterHeight = screenHeight >> 2;
        unit = screenWidth >> 4;

        // For height 177, clipLeft keeps its default of 0. For example, width 176 and height 208
        // give clipTop = 22 + 3 = 25. Any height not listed gives three units.
        if (screenHeight == 177) {
            clipTop = 1;
        } else if (screenHeight == 204) {
            clipLeft = 0;
            clipTop = unit;
        } else if (screenHeight == 208) {
            clipLeft = 0;
            clipTop = (unit << 1) + 3;
        } else {
            clipLeft = 0;
            clipTop = (unit << 1) + unit;
        }

        // The play area is a square whose side is the screen width. With width 176 and clipTop 25,
        // clipBottom is 201, centerX is 88 and centerY is 113.
        baseWidth = screenWidth;
        baseHeight = screenWidth;
        clipRight = clipLeft + baseWidth;
        clipBottom = clipTop + baseHeight;
        centerX = clipLeft + (baseWidth >> 1);
        centerY = clipTop + (baseHeight >> 1);

        keyCodes = new int[keyActions.length];
        // Only 19 codes are read, from tokens 3 to 21, so the last slot, the one for action -8,
        // stays 0. Token 22 is not read, and the font specs are taken from fixed indices 23 to 28.
        for (int i = 0; i < keyCodes.length - 1; i++) {
            keyCodes[i] = Integer.parseInt(tokens[idx++]);
        }

        smallFont = Font.getFont(Integer.parseInt(tokens[23]),
                Integer.parseInt(tokens[24]),
                Integer.parseInt(tokens[25]));
        largeFont = Font.getFont(Integer.parseInt(tokens[26]),
                Integer.parseInt(tokens[27]),
                Integer.parseInt(tokens[28]));
    }

    private int mapKeyCode(int keyCode) {
        // The first matching slot wins. A code not in the table returns 0, which matches no case
        // in keyPressed or keyReleased, so the key is ignored.
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCode == keyCodes[i]) {
                return keyActions[i];
            }
        }
        return 0;
    }

    public final void keyPressed(int keyCode) {
        int action = mapKeyCode(keyCode);
        switch (action) {
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            case -7: {
                // For example, action -5 sets bit 5 (0x20). Clearing the same bit in releasedMask
                // keeps a release that came earlier before the next take from cancelling this
                // press.
                int bit = -action;
                keyState |= (1 << bit);
                releasedMask &= ~(1 << bit);
            }
            break;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57: {
                // For example, '5' (53) becomes 6, and 128 << 6 = 0x2000, which is bit 13.
                action -= 47;
                keyState |= 128 << action;
                releasedMask &= ~(128 << action);
            }
            return;
            case 35: {
                keyState |= 0x80000;
                releasedMask &= ~0x80000;
            }
            return;
            case 42: {
                keyState |= 0x40000;
                releasedMask &= ~0x40000;
            }
            return;
            case -8: {
                keyState |= 0x100000;
                releasedMask &= ~0x100000;
            }
            return;
        }
    }

    /**
     * A release does not clear keyState directly. It only marks the bit, and takeKeyState clears
     * it after the press has been reported.
     */
    public final void keyReleased(int keyCode) {
        int action = mapKeyCode(keyCode);
        switch (action) {
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            case -7: {
                releasedMask |= 1 << -action;
            }
            return;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57: {
                action -= 47;
                releasedMask |= 128 << action;
            }
            return;
            case 35: {
                releasedMask |= 0x80000;
            }
            return;
            case 42: {
                releasedMask |= 0x40000;
            }
            return;
            case -8: {
                releasedMask |= 0x100000;
            }
            return;
        }
    }

    public final int pollKey() {
        // takeKeyState runs even on ignored polls, so keys tapped during those polls are consumed
        // and lost. pollCount starts at 0, so the first three polls after construction also return
        // 0.
        int key = takeKeyState();
        // After a key has been reported, input is ignored for the next three polls.
        if (pollCount == 3) {
            if (key != 0) {
                pollCount = 0;
            }
        } else {
            pollCount++;
            key = 0;
        }
        return key;
    }

    public final int resetAndTakeKeys() {
        // The delay restarts here, so the next three pollKey calls return 0 whatever keys are
        // down.
        pollCount = 0;
        return takeKeyState();
    }

    /**
     * Splits a resource on CRLF into lineCount strings, using ISO8859-1 so that each byte becomes
     * one char. Each of the first lineCount - 1 lines must end in CRLF. If a separator is missing,
     * substring(0, -1) throws, and the entries from that point on stay null. The last entry takes
     * the rest of the text. If available() reports 0, the code reads exactly bufferSize bytes, and
     * a shorter stream makes readFully throw, which leaves every entry null.
     */
    public static String[] loadLines(String resource, int lineCount, int bufferSize) {
        String[] lines = new String[lineCount];
        int lineIndex = 0;
        InputStream raw = "a".getClass().getResourceAsStream(resource);
        DataInputStream dataStream = new DataInputStream(raw);

        try {
            int size = dataStream.available();
            if (size == 0) {
                size = bufferSize;
            }
            byte[] buffer = new byte[size];
            dataStream.readFully(buffer);
            dataStream.close();
            String content = new String(buffer, "ISO8859-1");
            for (; lineIndex < lines.length - 1; lineIndex++) {
                int sep = content.indexOf("\r\n");
                lines[lineIndex] = content.substring(0, sep);
                content = content.substring(sep + 2);
            }
            int sep = content.indexOf("\r\n");
            if (sep > 0) {
                lines[lineIndex] = content.substring(0, sep);
            } else {
                lines[lineIndex] = content;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return lines;
    }

    /**
     * Playback stops and the canvas is marked paused whenever it leaves the screen.
     */
    public final void hideNotify() {
        SoundManager.getInstance().stopPlayback();
        paused = true;
        super.hideNotify();
    }

    public final void showNotify() {
        // Here the SoundManager instance is only fetched, and only when no overlay is active and
        // music is on. Its return value is not used.
        if (!GalaxyOdyssey.overlayActive && GameSaveData.musicOn) {
            SoundManager.getInstance();
        }
        paused = false;
        super.showNotify();
    }

    /**
     * Draws the srcX, srcY region of img at destX, destY by narrowing the clip to the part of the
     * destination box that lies inside the current clip. It then draws the whole image shifted by
     * (destX - srcX, destY - srcY) and restores the original clip. If the box does not overlap the
     * clip, nothing is drawn. For example, with srcX 40, width 20 and destX 10, the image is drawn
     * at x = -30 and only its columns 40 to 59 show.
     */
    public static void drawClipped(Graphics g, Image img, int srcX, int srcY, int width, int height, int destX, int destY) {
        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipW = g.getClipWidth();
        int origClipH = g.getClipHeight();
        if (origClipX < destX + width && origClipY < destY + height
                && origClipX + origClipW > destX && origClipY + origClipH > destY) {
            int clipX;
            int clipW;
            int clipY;
            int clipH;

            // On each axis the new range starts at the later of the two starts and ends at the
            // earlier of the two ends, giving the intersection of the clip and the destination
            // box.
            if (destX < origClipX) {
                clipX = origClipX;
                if (destX + width > origClipX + origClipW) {
                    clipW = origClipW;
                } else {
                    clipW = destX + width - origClipX;
                }
            } else {
                clipX = destX;
                if (destX + width > origClipX + origClipW) {
                    clipW = origClipX + origClipW - destX;
                } else {
                    clipW = width;
                }
            }

            if (destY < origClipY) {
                clipY = origClipY;
                if (destY + height > origClipY + origClipH) {
                    clipH = origClipH;
                } else {
                    clipH = destY + height - origClipY;
                }
            } else {
                clipY = destY;
                if (destY + height > origClipY + origClipH) {
                    clipH = origClipY + origClipH - destY;
                } else {
                    clipH = height;
                }
            }

            g.setClip(clipX, clipY, clipW, clipH);
            g.drawImage(img, destX - srcX, destY - srcY, 0);
            g.setClip(origClipX, origClipY, origClipW, origClipH);
        }
    }
}
