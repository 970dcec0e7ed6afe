/**
 * Pairs an int type with an int value; set overwrites both, and the no-argument constructor zeroes
 * them.
 */
public final class Action {
    public int type;
    public int value;

    public Action() {
        this.set(0, 0);
    }

    public Action(int type, int value) {
        this.set(type, value);
    }

    public final void set(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
