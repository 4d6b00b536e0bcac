package lib;

import java.util.Vector;

/**
 * Registry of the class ids whose static state can be reset: each class
 * registers its id when it is loaded, and {@link #cinitclone()} /
 * {@link #clear()} run {@link #cinitclones(int)} / {@link #clears(int)} for
 * every registered id.
 */
public abstract class Stack {
    private final Vector ids;

    protected Stack(Vector ids) {
        this.ids = ids;
    }

    protected abstract void cinitclones(int id);

    protected abstract void clears(int id);

    public void cinitclone() {
        synchronized (ids) {
            for (int i = 0; i < ids.size(); i++) {
                cinitclones(((Integer) ids.elementAt(i)).intValue());
            }
        }
    }

    public void clear() {
        synchronized (ids) {
            for (int i = 0; i < ids.size(); i++) {
                clears(((Integer) ids.elementAt(i)).intValue());
            }
        }
    }
}
