// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Keeps the bound target, viewport and camera; render only clears the viewport as the background says. */
public class Graphics3D {
    /**
     * Unlike M3G, render here needs no bound target or camera, and it does nothing when the target
     * is not a Graphics.
     */
    private static Graphics3D instance;

    private Object target;
    private int viewportX, viewportY, viewportWidth, viewportHeight;
    private Camera camera;
    private Transform cameraTransform;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    public void render(World world) {
        Background background = world.getBackground();
        if (target instanceof Graphics && (background == null || background.isColorClearEnabled())) {
            ((Graphics) target).setColor(0);
            ((Graphics) target).fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
        }
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        this.cameraTransform = transform;
    }

    public void resetLights() {
    }
}
