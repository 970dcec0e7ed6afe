// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    private Image2D image;

    /**
     * Null image accepted, unlike M3G.
     */
    public Texture2D(Image2D image) {
        this.image = image;
    }

    Object3D findReferenced(int userID) {
        return find(image, userID);
    }
}
