// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    private int userID;

    Object3D() {
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getUserID() {
        return userID;
    }

    /** Returns this object or one reachable from it (children, appearances, ...) with the ID. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : findReferenced(userID);
    }

    /** Searches the objects this one refers to; overridden by classes that refer to others. */
    Object3D findReferenced(int userID) {
        return null;
    }

    static Object3D find(Object3D o, int userID) {
        return o == null ? null : o.find(userID);
    }

    /** Copies this object; a Group's children are duplicated too, other references are shared. */
    public final Object3D duplicate() {
        Object3D copy;
        try {
            copy = (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.toString());
        }
        copy.afterDuplicate();
        return copy;
    }

    /** Fixes up a fresh clone: unshares mutable containers, duplicates children. */
    void afterDuplicate() {
    }

    /** Nothing is animated: the result is "valid forever". */
    public final int animate(int time) {
        return Integer.MAX_VALUE;
    }
}
