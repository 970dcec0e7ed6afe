// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

/**
 * setImage here skips M3G's check that the image is RGB or RGBA.
 */
public class Background extends Object3D {
    private Image2D image;
    private boolean colorClearEnabled = true;
    private boolean depthClearEnabled = true;

    public Background() {
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }

    public boolean isColorClearEnabled() {
        return colorClearEnabled;
    }

    public void setDepthClearEnable(boolean enable) {
        depthClearEnabled = enable;
    }

    Object3D findReferenced(int userID) {
        return find(image, userID);
    }
}
