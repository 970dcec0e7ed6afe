// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

/**
 * setActiveCamera accepts null here, where M3G throws NullPointerException.
 */
public class World extends Group {
    private Camera activeCamera;
    private Background background;

    public World() {
    }

    public void setActiveCamera(Camera camera) {
        activeCamera = camera;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    Object3D findReferenced(int userID) {
        Object3D found = super.findReferenced(userID);
        if (found == null) {
            found = find(activeCamera, userID);
        }
        return found != null ? found : find(background, userID);
    }
}
