package harness;

import java.lang.reflect.Field;
import java.util.Random;

import game.random.Random2;
import game.scene.GameScene;
import main.GameCanvas;
import main.InputState;
import main.PlayerCharacter;

/**
 * Runs inside the MIDlet's class loader, next to the game's own classes, and
 * reads or sets what the tests look at. {@link Game#probe} calls its static
 * methods by name.
 */
public final class Probe {

    private Probe() {
    }

    /** Reads a field of an object (or a static field of a class), private ones too. */
    static Object field(Object target, String name) {
        try {
            // A Class argument means a static field: lookup starts at that class and the value is
            // read with a null instance.
            Class c = target instanceof Class ? (Class) target : target.getClass();
            // getDeclaredField sees only a class's own fields, so the loop climbs the superclasses
            // to reach inherited private fields.
            while (c != null) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(target instanceof Class ? null : target);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
            // Reached only when no class in the chain declares the name; this and any other
            // reflection failure become a RuntimeException, so callers need no throws clause.
            throw new NoSuchFieldException(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets a field of an object, private ones too. */
    static void set(Object target, String name, Object value) {
        try {
            // Unlike field(), a Class target is not treated as static here; it would search
            // java.lang.Class itself.
            Class c = target.getClass();
            while (c != null) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(target, value);
                    return;
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
            throw new NoSuchFieldException(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Every roll of the game's random numbers answers value (modulo the range); -1 restores chance. */
    public static void fixRoll(final int value) {
        set(new Random2(), "rng", value < 0 ? null : new Random() {
            public int nextInt() {
                return value << 1;
            }
        });
    }

    public static Object canvas() {
        return GameCanvas.instance;
    }

    static GameScene scene() {
        return GameScene.refreshData();
    }

    static PlayerCharacter hero() {
        return scene().getHero();
    }

    /** Ends the game session (as the System menu's back-to-title does). */
    public static void quit() {
        scene().quit();
    }

    /** Deletes the save ("HD") and the purchase store ("HDSMS"). */
    public static void clearSaves() throws Exception {
        String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
        // listRecordStores() gives null when the MIDlet owns no store. Every store is deleted, not
        // only the two named above.
        for (int i = 0; stores != null && i < stores.length; i++) {
            javax.microedition.rms.RecordStore.deleteRecordStore(stores[i]);
        }
    }

    public static int mapId() {
        return scene().getMapId();
    }

    // ── Title ───────────────────────────────────────────────────

    static Object title() {
        return field(InputState.getInstance(), "titleScreen");
    }

    public static int titleIndex() {
        return ((Number) field(title(), "selectedIndex")).intValue();
    }

    /** True when the title menu takes a choice (past the attract screen and the slide). */
    public static boolean titleReady() {
        Object title = title();
        // Ready means state 2 with no slide running; a null title screen is not ready.
        return title != null && ((Number) field(title, "state")).intValue() == 2
            && !((Boolean) field(title, "transitioning")).booleanValue();
    }
}
