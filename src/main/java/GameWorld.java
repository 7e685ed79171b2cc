/*
 * Holds the game's object pools in a singleton that is created on first use: the player, the boss
 * stage, the item sprites and the enemy sprites. init allocates them. reset restarts the player
 * and hides everything. release drops every reference, so the next init builds new pools. loadGrid
 * turns a resource of decimal numbers into an int table. nextItem and nextEnemy step round-robin
 * indices through the pools.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class GameWorld {
    private static GameWorld instance;
    public Player player;
    public BouncingSprite[] items;
    public Sprite[] enemies;
    public BossStage boss;
    public int itemIndex;
    public int enemyIndex;

    private GameWorld() {
    }

    public static GameWorld getInstance() {
        if (instance == null) {
            instance = new GameWorld();
        }
        return instance;
    }

    public final void init(int shipType) {
        // The pools are built only once. Later calls ignore shipType until release.
        if (player == null) {
            player = new Player(shipType);
            boss = new BossStage();
            // There are 10 items and 35 enemies, reused in turn through nextItem and
            // nextEnemy.
            items = new BouncingSprite[10];
            for (int i = 0; i < items.length; i++) {
                items[i] = new BouncingSprite();
            }
            enemies = new Sprite[35];
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new Sprite();
            }
        }
    }

    public final void reset() {
        // init must run first, because player is dereferenced here.
        player.reset();
        clearFlags();
    }

    /**
     * Hides the boss, its sprites and segments, every item, every enemy and every enemy bullet.
     * The player is left unchanged.
     */
    public final void clearFlags() {
        // This is skipped before init. items and enemies are allocated together with boss.
        if (boss != null) {
            boss.active = false;
            int i;
            for (i = 0; i < boss.sprites.length; i++) {
                boss.sprites[i].active = false;
            }
            for (i = 0; i < boss.segments.length; i++) {
                boss.segments[i].visible = false;
            }
            for (i = 0; i < items.length; i++) {
                items[i].active = false;
            }
            for (i = 0; i < enemies.length; i++) {
                enemies[i].visible = false;
                for (int j = 0; j < enemies[i].bullets.length; j++) {
                    enemies[i].bullets[j].active = false;
                }
            }
        }
    }

    public final void release() {
        // Because player becomes null, the next init allocates fresh pools and can take a new
        // shipType. itemIndex and enemyIndex keep their values.
        player = null;
        boss = null;

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
            items = null;
        }

        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = null;
            }
            enemies = null;
        }
    }

    /**
     * Each run of the digits 0 to 9 builds one decimal number in the current cell. Any other byte
     * after a number moves to the next column, and after cols numbers it wraps to the next row.
     * Runs of separators count as one, and a minus sign is skipped, so negatives read as positive.
     * For example, "12 3 4" with cols 2 gives 12 and 3 in row 0 and 4 in row 1. The whole buffer
     * is scanned, and unfilled zero bytes act as separators. Any exception, including more numbers
     * than rows * cols, returns null.
     */
    public final int[][] loadGrid(String resource, int rows, int cols, int maxBytes) {
        try {
            int offset = 0;
            int row = 0;
            int col = 0;
            int inNumber = 0;

            InputStream raw = getClass().getResourceAsStream(resource);
            DataInputStream dis = new DataInputStream(raw);
            int read = 0;
            byte[] buffer = new byte[maxBytes];
            int[][] grid = new int[rows][cols];

            // Reading stops when the buffer is full or the stream ends, so at most maxBytes bytes
            // are parsed.
            do {
                read = dis.read(buffer, offset, buffer.length - offset);
                offset += read;
            } while (read != -1 && offset < buffer.length);

            dis.close();

            for (int i = 0; i < buffer.length; i++) {
                int ch = buffer[i];
                if (ch >= 48 && ch <= 57) {
                    if (inNumber != 0) {
                        grid[row][col] = grid[row][col] * 10 + Character.digit((char) ch, 10);
                    } else {
                        grid[row][col] = Character.digit((char) ch, 10);
                    }
                    inNumber = 1;
                } else if (inNumber != 0) {
                    if (col >= cols - 1) {
                        row++;
                        col = 0;
                    } else {
                        col++;
                    }
                    inNumber = 0;
                }
            }
            return grid;
        } catch (Exception ex) {
            return null;
        }
    }

    public final void nextEnemy() {
        // The index wraps from the last slot (34 with 35 enemies) back to 0.
        enemyIndex++;
        if (enemyIndex > this.enemies.length - 1) {
            enemyIndex = 0;
        }
    }

    public final void nextItem() {
        // The index wraps from the last slot (9 with 10 items) back to 0.
        itemIndex++;
        if (itemIndex > this.items.length - 1) {
            itemIndex = 0;
        }
    }
}
