// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

/**
 * Raw values are stored; setOrientation accepts a zero axis with a nonzero angle, where M3G throws
 * ArithmeticException.
 */
public abstract class Transformable extends Object3D {
    private float tx, ty, tz;
    private float angle, axisX, axisY, axisZ = 1f;
    private float sx = 1f, sy = 1f, sz = 1f;

    Transformable() {
    }

    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    public void translate(float tx, float ty, float tz) {
        this.tx += tx;
        this.ty += ty;
        this.tz += tz;
    }

    public void getTranslation(float[] xyz) {
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        this.angle = angle;
        this.axisX = ax;
        this.axisY = ay;
        this.axisZ = az;
    }

    public void setScale(float sx, float sy, float sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }
}
