// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    private boolean depthWriteEnabled = true;

    public void setDepthWriteEnable(boolean enable) {
        depthWriteEnabled = enable;
    }
}
