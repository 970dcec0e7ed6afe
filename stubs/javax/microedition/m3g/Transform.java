// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

/** Only named by Graphics3D.setCamera (the game passes null); holds no matrix here. */
public class Transform {
}
