// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

/**
 * Texture units are fixed at two here, while in M3G the count depends on the device.
 */
public class Appearance extends Object3D {
    private static final int TEXTURE_UNITS = 2;

    private int layer;
    private Material material;
    private PolygonMode polygonMode;
    private CompositingMode compositingMode;
    private Fog fog;
    private Texture2D[] textures = new Texture2D[TEXTURE_UNITS];

    public Appearance() {
    }

    /**
     * Any layer value is stored here, unlike M3G, which throws IllegalArgumentException outside
     * -63 to 63.
     */
    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setFog(Fog fog) {
        this.fog = fog;
    }

    public Fog getFog() {
        return fog;
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    Object3D findReferenced(int userID) {
        Object3D[] refs = { material, polygonMode, compositingMode, fog };
        for (int i = 0; i < refs.length; i++) {
            Object3D found = find(refs[i], userID);
            if (found != null) {
                return found;
            }
        }
        for (int i = 0; i < textures.length; i++) {
            Object3D found = find(textures[i], userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void afterDuplicate() {
        super.afterDuplicate();
        textures = textures.clone();
    }
}
