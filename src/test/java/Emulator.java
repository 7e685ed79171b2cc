import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet headless in MicroEmulator, inside the test JVM, presses keys as a player
 * would and reads the game's state through the MIDlet's own class loader.
 */
public final class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Emulator() {
    }

    /** Starts the MIDlet on a fresh in-memory record store. */
    public static void start() throws Exception {
        String classes = new File("target/classes").getAbsoluteFile().toURI().toString();
        Headless.main(new String[] {"--classpath", classes, "GalaxyOdyssey"});
        waitFor(() -> staticField("GalaxyOdyssey", "instance") != null, 10000);
    }

    /** Waits out the loading and press-start screens and opens the main menu. */
    public static void toMainMenu() throws Exception {
        waitFor(() -> menu() != null && menuState() == -1, 10000);
        sleep(300);
        press('5');
        waitFor(() -> menuState() == 0, 3000);
    }

    public static ClassLoader loader() {
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A key held across a poll, then a pause long enough for the three ignored polls. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        sleep(150);
        display().keyReleased(keyCode);
        sleep(450);
    }

    public static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    public static Object staticField(String className, String name) {
        try {
            Field f = loader().loadClass(className).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setStaticField(String className, String name, Object value) throws Exception {
        Field f = loader().loadClass(className).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Calls a method, public or private, on a game object or (with a class name) a static one. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof String ? loader().loadClass((String) target) : target.getClass();
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target instanceof String ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static Object midlet() {
        return staticField("GalaxyOdyssey", "instance");
    }

    public static Object menu() {
        return field(midlet(), "menu");
    }

    public static Object game() {
        return field(midlet(), "game");
    }

    public static int menuState() {
        return (Integer) field(menu(), "state");
    }

    public static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static Object world() {
        return field(game(), "world");
    }

    /** The player's ship. */
    public static Object ship() {
        return field(world(), "player");
    }

    public static int intOf(Object target, String name) {
        return (Integer) field(target, name);
    }

    /** From the main menu as a player: START, select the first ship, then waits until it has flown in. */
    public static void toPlay() throws Exception {
        press(SELECT);
        press(SELECT);
        waitForShip();
    }

    /** Starts a stage through the MIDlet's own startGame, as stage select does, and waits for the ship. */
    public static void startStage(int stage) throws Exception {
        call(midlet(), "startGame", 0, stage);
        waitForShip();
    }

    private static void waitForShip() throws Exception {
        waitFor(() -> game() != null && intOf(game(), "state") == 1, 10000);
        waitFor(() -> !(Boolean) field(ship(), "entering") && (Boolean) field(ship(), "onScreen"), 5000);
    }

    /** The boss. */
    public static Object boss() {
        return field(world(), "boss");
    }

    /** Plays on until the script's boss row, topping the ship's lives up with its own addLife. */
    public static void waitForBossRow() throws Exception {
        waitFor(() -> {
            call(ship(), "addLife");
            return (Boolean) field(game(), "bossActive");
        }, 45000);
    }

    /** Brings the boss to zero through its own damage, then waits for the results to take keys. */
    public static void beatBossToResults() throws Exception {
        Object boss = boss();
        waitFor(() -> {
            if (intOf(boss, "health") > 0) {
                call(boss, "damage", intOf(boss, "health"));
            }
            return (Boolean) field(boss, "exiting") && intOf(boss, "health") <= 0;
        }, 2000);
        waitFor(() -> intOf(game(), "state") == 2 && intOf(game(), "resultsDelay") >= 50, 35000);
    }

    /** Record n of the game's record store. */
    public static java.io.DataInputStream record(int n) throws Exception {
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("GALAXYODYSSEY", false);
        byte[] data = rs.getRecord(n);
        rs.closeRecordStore();
        return new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
    }
}
