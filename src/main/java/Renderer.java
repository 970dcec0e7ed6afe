/*
 * Base class for entities that render an M3G world, built by the subclass, over the full 240 by
 * 320 screen, with every instance sharing one Graphics3D.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

public abstract class Renderer extends Controller {
    public static Graphics3D graphics3D;
    public World world;

    public Renderer(int priority) {
        super(priority);
    }

    public abstract World createWorld()
            throws IOException;

    public void onEnter(Event game) {
        super.onEnter(game);
        if (graphics3D == null) {
            graphics3D = Graphics3D.getInstance();
        }
        try {
            // A failing createWorld is swallowed and leaves world unchanged; paint skips a null world.
            this.world = createWorld();
        } catch (Exception e) {
        }
    }

    public void onExit() {
        super.onExit();
        this.world = null;
        // The camera and lights belong to the shared Graphics3D, so they are cleared here for the
        // next renderer.
        graphics3D.setCamera(null, null);
        graphics3D.resetLights();
    }

    public synchronized void paint(Graphics g) {
        if (this.world == null) {
            return;
        }
        graphics3D.bindTarget(g);
        graphics3D.setViewport(0, 0, 240, 320);
        try {
            graphics3D.render(this.world);
        } finally {
            // Releasing in finally keeps a failed render from leaving the target bound.
            graphics3D.releaseTarget();
        }
    }
}
