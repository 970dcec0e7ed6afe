// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

/** No image or geometry: only the appearance. Created by the Loader only. */
public class Sprite3D extends Node {
    private Appearance appearance;

    /**
     * Unlike M3G, takes no image.
     */
    Sprite3D() {
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public void setAppearance(Appearance appearance) {
        this.appearance = appearance;
    }

    Object3D findReferenced(int userID) {
        return find(appearance, userID);
    }
}
