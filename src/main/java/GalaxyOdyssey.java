/*
 * Application entry point that keeps one static instance and canvas and switches between a menu
 * screen and a game loop. showMenu and startGame both call stopScreens first to stop and drop
 * whichever screen exists. They then set inGame, build the new screen, make it currentScreen and
 * start it. destroyApp saves data, releases sounds and stops screens, and still reaches
 * notifyDestroyed when one of those steps throws.
 */
import javax.microedition.midlet.MIDlet;

public class GalaxyOdyssey extends MIDlet {
    
    public static GalaxyOdyssey instance;
    public static GameCanvas canvas;
    
    public MenuScreen menu;
    public GameLoop game;
    public static boolean inGame;
    public static boolean overlayActive;
    public Screen overlayScreen;
    public Screen currentScreen;
    
    public GalaxyOdyssey() {
        instance = this;
        canvas = new GameCanvas();
        showMenu(true);
    }
    
    public final void startApp() {
    }
    
    public final void pauseApp() {
    }
    
    public final void destroyApp(boolean unconditional) {
        try {
            GameSaveData.saveAll();
            SoundManager.getInstance().releaseAll();
            stopScreens();
            System.gc();
            Thread.sleep(100);
        } catch (Exception e) {
        }
        notifyDestroyed();
    }
    
    public final void showMenu(boolean firstStart) {
        stopScreens();
        inGame = false;
        menu = new MenuScreen();
        currentScreen = menu;
        menu.start(firstStart);
    }
    
    public final void startGame(int shipType, int startStage) {
        stopScreens();
        inGame = true;
        game = new GameLoop();
        currentScreen = game;
        game.start(shipType, startStage);
    }
    
    /**
     * The 50 ms pause happens only when a screen was actually stopped. Exceptions from stop or
     * from the sleep are swallowed.
     */
    private void stopScreens() {
        boolean stopped = false;
        try {
            if (menu != null) {
                menu.stop();
                menu = null;
                stopped = true;
            }
            if (game != null) {
                game.stop();
                game = null;
                stopped = true;
            }
            if (stopped)
                Thread.sleep(50);
        } catch (Exception e) {
        }
    }
}
