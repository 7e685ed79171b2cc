import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 13: the ground of stage 5 hits the ship; on stage 4 a slope tile hits it only on its solid
 * quarter; on stage 3 the tiles stay where they stood when the boss stops the scroll.
 */
public class TerrainTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
        Emulator.toMainMenu();
    }

    private static int ship(String name) {
        return Emulator.intOf(Emulator.ship(), name);
    }

    @Test
    public void theGroundOfStageFiveHitsTheShip() throws Exception {
        Emulator.startStage(4);
        int ground = (Integer) Emulator.staticField("GameCanvas", "clipBottom")
            - (Integer) Emulator.call(Emulator.field(Emulator.staticField("GameImages", "instance"), "stageFrame"), "getHeight");
        Emulator.display().keyPressed(Emulator.DOWN);
        Emulator.waitFor(() -> ship("lives") < 3, 4000);
        Emulator.display().keyReleased(Emulator.DOWN);
        assertTrue(ship("posY") + ship("hitY") + ship("hitH") > ground);
        assertTrue((Boolean) Emulator.field(Emulator.ship(), "exploding"));
    }

    @Test
    public void aSlopeTileHitsOnlyOnItsSolidPart() throws Exception {
        Emulator.startStage(3);
        Object game = Emulator.game();
        int[][] grid = (int[][]) Emulator.field(game, "tileMap");
        int tile = Emulator.intOf(game, "tileWidth");
        int scroll = Emulator.intOf(game, "scrollOffset");
        // Waits for a slope 1 (solid lower right quarter) with an empty cell to its left to come on
        // screen, then pauses (left soft), which freezes the scroll; the grid is still tested on
        // every paint.
        int[] slope = new int[2];
        Emulator.waitFor(() -> {
            int x = -Emulator.intOf(game, "stageLoop") * scroll;
            for (int i = 1; i < grid.length; i++) {
                for (int n = 0; n < 8; n++) {
                    if (grid[i][n] == 1 && grid[i - 1][n] == 0 && x + i * tile > tile && x + i * tile < 7 * tile) {
                        slope[0] = i;
                        slope[1] = n;
                        return true;
                    }
                }
            }
            return false;
        }, 8000);
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue((Boolean) Emulator.field(game, "paused"));
        int left = -Emulator.intOf(game, "stageLoop") * scroll + slope[0] * tile;
        int top = (Integer) Emulator.staticField("GameCanvas", "clipTop") + (7 - slope[1]) * tile;
        Object ship = Emulator.ship();
        int hitX = ship("hitX");
        int hitY = ship("hitY");
        // The hitbox inside the tile's upper half, right edge on the middle line: no hit.
        Emulator.setField(ship, "posX", left + tile / 2 - ship("hitW") - hitX);
        Emulator.setField(ship, "posY", top + 1 - hitY);
        Emulator.sleep(500);
        assertEquals(3, ship("lives"));
        // Moved into the solid quarter: a hit.
        Emulator.setField(ship, "posX", left + tile - ship("hitW") - hitX);
        Emulator.setField(ship, "posY", top + tile - ship("hitH") - hitY);
        Emulator.waitFor(() -> ship("lives") == 2, 1000);
    }

    @Test
    public void stageThreesTilesStayWhereTheyStoodWhenTheBossStopsTheScroll() throws Exception {
        Emulator.startStage(2);
        Object game = Emulator.game();
        int[][] grid = (int[][]) Emulator.field(game, "tileMap");
        int tile = Emulator.intOf(game, "tileWidth");
        int scroll = Emulator.intOf(game, "scrollOffset");
        // The last frame before the boss, to within a frame or two.
        int[] last = new int[1];
        Emulator.waitFor(() -> {
            Emulator.call(Emulator.ship(), "addLife");
            if ((Boolean) Emulator.field(game, "bossActive")) {
                return true;
            }
            last[0] = Emulator.intOf(game, "stageLoop");
            return false;
        }, 45000);
        // Terrain hurts again once the boss has come in with its health.
        Emulator.waitFor(() -> Emulator.intOf(Emulator.boss(), "health") > 0, 5000);
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(0, Emulator.intOf(game, "scrollOffset"));
        int x = -last[0] * scroll;
        int[] cell = null;
        for (int i = 0; i < grid.length && cell == null; i++) {
            for (int n = 0; n < 8 && cell == null; n++) {
                if (grid[i][n] != 0 && x + i * tile > tile && x + i * tile < 6 * tile) {
                    cell = new int[] {i, n};
                }
            }
        }
        assertNotNull(cell);
        Object ship = Emulator.ship();
        for (String state : new String[] {"entering", "exploding", "crouched", "special", "shielded"}) {
            Emulator.setField(ship, state, false);
        }
        int lives = ship("lives");
        int tileHeight = Emulator.intOf(game, "tileHeight");
        Emulator.setField(ship, "posX", x + cell[0] * tile + tile / 2 - ship("hitX"));
        Emulator.setField(ship, "posY", (Integer) Emulator.staticField("GameCanvas", "clipTop") + (7 - cell[1]) * tileHeight + tileHeight / 2 - ship("hitY"));
        Emulator.waitFor(() -> ship("lives") < lives, 1000);
    }
}
