// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

/** Only passed around by the game; holds no state here. */
public class PolygonMode extends Object3D {
}
