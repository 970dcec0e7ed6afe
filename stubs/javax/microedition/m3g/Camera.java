// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

public class Camera extends Node {
    public static final int GENERIC = 48;
    public static final int PERSPECTIVE = 50;

    private int type = GENERIC;
    private float fovy, aspectRatio, near, far;

    public Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        // Takes any values; M3G throws on invalid ones.
        this.type = PERSPECTIVE;
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }

    /** Fills params with fovy, aspect, near, far; a GENERIC camera leaves them untouched. */
    public int getProjection(float[] params) {
        if (params != null && type != GENERIC) {
            params[0] = fovy;
            params[1] = aspectRatio;
            params[2] = near;
            params[3] = far;
        }
        return type;
    }
}
