// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

/** No pixels. Created by the Loader only. */
public class Image2D extends Object3D {
    Image2D() {
    }
}
