/*
 * Runs a live stage, drops each item kind from the world's item pool onto the ship's hitbox, and
 * checks the ship's and game loop's fields after each pickup. Rewards build on one another: the
 * score is kept as a running sum, and later kinds are checked against state the earlier ones left,
 * such as the shield that the special replaces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 12: touching each item kind (frames 3 to 11 of the item strip) gives its reward as
 * GameLoop.checkCollisions lists it, and the item closes.
 */
public class ItemsTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.toPlay();
    }

    private static int ship(String name) {
        return Emulator.intOf(Emulator.ship(), name);
    }

    private static boolean flag(String name) {
        return (Boolean) Emulator.field(Emulator.ship(), name);
    }

    /** Puts an item of the given kind (frame kind + 3) on the ship, standing still, and waits until it has closed. */
    private static void touch(int kind) throws Exception {
        Object world = Emulator.world();
        // Takes the item in the pool's current slot and moves the index on with nextItem, so that
        // the next touch uses a different slot.
        Object item = ((Object[]) Emulator.field(world, "items"))[Emulator.intOf(world, "itemIndex")];
        Emulator.call(world, "nextItem");
        // The item is spawned at the hitbox corner, posX + hitX and posY + hitY, with zero speed,
        // so it stays on the ship.
        Emulator.call(item, "spawn", 0, kind, 0, 0, ship("posX") + ship("hitX"), ship("posY") + ship("hitY"));
        // The item's frame first falls below 3, out of the item frames 3 to 11, and only then is
        // the item waited on to close.
        Emulator.waitFor(() -> Emulator.intOf(item, "frame") < 3, 1000);
        Emulator.waitFor(() -> !(Boolean) Emulator.field(item, "active"), 1000);
    }

    @Test
    public void eachItemGivesItsReward() throws Exception {
        Object game = Emulator.game();
        int score = ship("score");
        touch(0);
        assertEquals(1, ship("weaponStage"));
        assertEquals(score += 10, ship("score"));
        touch(1);
        assertEquals(3, ship("weaponLevel"));
        assertEquals(score += 10, ship("score"));
        touch(2);
        assertEquals(4, ship("lives"));
        assertEquals(score += 10, ship("score"));
        touch(3);
        assertTrue(flag("shielded"));
        assertEquals(score += 20, ship("score"));
        touch(4);
        assertTrue(flag("special"));
        assertEquals(0, ship("specialKind"));
        assertFalse(flag("shielded"));
        assertEquals(score += 50, ship("score"));
        touch(5);
        assertEquals(1, ship("specialKind"));
        assertEquals(score += 50, ship("score"));
        touch(6);
        assertTrue(flag("crouched"));
        assertFalse(flag("special"));
        assertEquals(score += 60, ship("score"));
        touch(7);
        // Kind 7 adds 1000 and counts a first bonus; kind 8 adds 50 and counts a second one.
        assertEquals(score += 1000, ship("score"));
        assertEquals(1, Emulator.intOf(game, "bonusCount"));
        touch(8);
        assertEquals(score + 50, ship("score"));
        assertEquals(2, Emulator.intOf(game, "bonusCount"));
    }
}
