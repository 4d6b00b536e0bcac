package game.collision;

import unnamed.Static;

/**
 * Combines a tile's transform with the transform of the frame that draws it:
 * {@code table[tileTransform][frameTransform]} is the MIDP transform (0..7)
 * of the tile applied first and the frame's applied after it.
 */
public final class CollisionMap {
    public static byte[][] table;

    static {
        Static.regClass(1);
        cinitclone();
    }

    public static void cinitclone() {
        table = new byte[][] {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {1, 0, 3, 2, 5, 4, 7, 6},
            {2, 3, 0, 1, 6, 7, 4, 5},
            {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 6, 5, 7, 0, 2, 1, 3},
            {5, 7, 4, 6, 1, 3, 0, 2},
            {6, 4, 7, 5, 2, 0, 3, 1},
            {7, 5, 6, 4, 3, 1, 2, 0}
        };
    }

    public static void clears() {
        table = null;
    }
}
