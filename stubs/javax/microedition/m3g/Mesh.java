// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

import java.util.Vector;

/** No geometry: only one appearance slot per submesh. Created by the Loader only. */
public class Mesh extends Node {
    /**
     * Appearances are only added through the Loader, so the submesh count is whatever the file
     * lists.
     */
    private Vector appearances = new Vector();

    Mesh() {
    }

    void addSubmesh(Appearance appearance) {
        appearances.addElement(appearance);
    }

    public int getSubmeshCount() {
        return appearances.size();
    }

    public Appearance getAppearance(int index) {
        return (Appearance) appearances.elementAt(index);
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances.setElementAt(appearance, index);
    }

    Object3D findReferenced(int userID) {
        for (int i = 0; i < appearances.size(); i++) {
            Object3D found = find((Appearance) appearances.elementAt(i), userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void afterDuplicate() {
        super.afterDuplicate();
        Vector shared = appearances;
        appearances = new Vector();
        for (int i = 0; i < shared.size(); i++) {
            appearances.addElement(shared.elementAt(i));
        }
    }
}
