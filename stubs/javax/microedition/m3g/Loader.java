// Stand-in for JSR 184 M3G (javax.microedition.m3g): keeps scene-graph state, renders nothing.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads this project's blank placeholder .m3g files, which are plain text, not real M3G:
 * one object per line, "Type userID [active] [perspective fovy aspect near far]"; deeper
 * indentation nests an object in the line above it. Lines starting with '#' are comments.
 * A Node nests in a Group or World as a child, an "active" Camera also becomes the World's
 * active camera, a Background nests in a World, an Appearance in a Mesh (one per submesh)
 * or Sprite3D, a CompositingMode in an Appearance.
 */
public class Loader {
    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[512];
            for (int n; (n = in.read(buf)) > 0;) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        String[] lines = new String(bytes.toByteArray(), "UTF-8").split("\r?\n");

        Vector roots = new Vector();
        Vector open = new Vector(); // objects on the current nesting path
        Vector indents = new Vector(); // their indentation
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            String text = line.trim();
            if (text.length() == 0 || text.charAt(0) == '#') {
                continue;
            }
            // A tab and a space count alike as one column of indentation.
            int indent = line.indexOf(text.charAt(0));
            // Closing every open line indented as deep or deeper leaves the new line's parent
            // last.
            while (!indents.isEmpty() && ((Integer) indents.lastElement()).intValue() >= indent) {
                indents.removeElementAt(indents.size() - 1);
                open.removeElementAt(open.size() - 1);
            }
            try {
                Object3D obj = parse(text.split("\\s+"), open.isEmpty() ? null : (Object3D) open.lastElement());
                if (open.isEmpty()) {
                    roots.addElement(obj);
                }
                open.addElement(obj);
                indents.addElement(Integer.valueOf(indent));
            } catch (RuntimeException e) {
                throw new IOException(name + " line " + (i + 1) + ": " + e.getMessage());
            }
        }
        Object3D[] result = new Object3D[roots.size()];
        roots.copyInto(result);
        return result;
    }

    private static Object3D parse(String[] words, Object3D parent) {
        String type = words[0];
        Object3D obj;
        if (type.equals("World")) obj = new World();
        else if (type.equals("Group")) obj = new Group();
        else if (type.equals("Camera")) obj = new Camera();
        else if (type.equals("Mesh")) obj = new Mesh();
        else if (type.equals("Sprite3D")) obj = new Sprite3D();
        else if (type.equals("Appearance")) obj = new Appearance();
        else if (type.equals("CompositingMode")) obj = new CompositingMode();
        else if (type.equals("Background")) obj = new Background();
        else if (type.equals("Image2D")) obj = new Image2D();
        else throw new IllegalArgumentException("unknown type " + type);
        if (words.length < 2) {
            throw new IllegalArgumentException("missing user ID");
        }
        obj.setUserID(Integer.parseInt(words[1]));

        boolean active = false;
        for (int w = 2; w < words.length; w++) {
            // active is accepted only on a Camera directly inside a World.
            if (words[w].equals("active") && obj instanceof Camera && parent instanceof World) {
                active = true;
            } else if (words[w].equals("perspective") && obj instanceof Camera && w + 4 < words.length) {
                ((Camera) obj).setPerspective(Float.parseFloat(words[w + 1]), Float.parseFloat(words[w + 2]),
                        Float.parseFloat(words[w + 3]), Float.parseFloat(words[w + 4]));
                w += 4;
            } else {
                throw new IllegalArgumentException("unexpected word " + words[w]);
            }
        }

        if (parent == null) {
            return obj;
        }
        if (parent instanceof Group && obj instanceof Node) {
            ((Group) parent).addChild((Node) obj);
            if (active) {
                ((World) parent).setActiveCamera((Camera) obj);
            }
        } else if (parent instanceof World && obj instanceof Background) {
            ((World) parent).setBackground((Background) obj);
        } else if (parent instanceof Mesh && obj instanceof Appearance) {
            ((Mesh) parent).addSubmesh((Appearance) obj);
        } else if (parent instanceof Sprite3D && obj instanceof Appearance) {
            ((Sprite3D) parent).setAppearance((Appearance) obj);
        } else if (parent instanceof Appearance && obj instanceof CompositingMode) {
            ((Appearance) parent).setCompositingMode((CompositingMode) obj);
        } else {
            throw new IllegalArgumentException(type + " cannot be nested in " + parent.getClass().getName());
        }
        return obj;
    }
}
