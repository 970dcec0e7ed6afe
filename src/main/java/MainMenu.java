/*
 * Plays up to three localized text lines for the current chapter and level over an M3G scene,
 * moving to the next line on the cancel key. The constructor loads the scene, renders it once into
 * the shared buffer with extra nodes switched on, and shows the first line. update steps the text
 * and the world animation and returns true when the lines run out or menu is pressed. dispose
 * releases the world, the shared camera and lights, and the label.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public final class MainMenu {
    private World world;
    private Node titleNode;
    public TextLabel dialog;
    public int level;
    private int levelCount;
    /**
     * These are the codes passed to jumpToView, indexed by the current line.
     */
    private static final int[] sceneCodes = {Integer.MIN_VALUE, -1, 0};

    private void setNodeEnabled(int id, boolean enabled) {
        Node node = (Node) this.world.find(id);
        node.setRenderingEnable(enabled);
    }

    public MainMenu() {
        this.world = ((World) ResourceLoader.load("speaking.m3g", false));
        CameraUtil.setAspect(this.world, 0.75F);
        Background background = new Background();
        background.setImage(null);
        // Colour clearing is off, so rendering draws over whatever is already in the target.
        background.setColorClearEnable(false);
        this.world.setBackground(background);

        PuzzleScreen.initPixels();
        this.dialog = new TextLabel(0, null, 12, 12 + 10, "", 220, false, 3, Integer.MIN_VALUE);
        this.dialog.setColorIndex(14283519);
        this.dialog.setTextLayout(0, 0, 8);

        this.levelCount = 3;
        this.level = -1;
        advanceLevel();

        // These nodes are switched on only for the single render below and switched off again
        // after it.
        setNodeEnabled(8010, true);
        setNodeEnabled(8020, true);
        setNodeEnabled(8030, true);
        setNodeEnabled(8040, true);
        setNodeEnabled(8050, true);


        this.titleNode = ((Node) this.world.find(8000));

        String key = new StringBuffer().append("LVL").append(GameState.getChapter()).append("c").append(GameState.getLevel()).append("l").append(0).toString();
        String str = Localization.getString(key);
        if (str != null) {
            this.titleNode.setRenderingEnable(false);
            Renderer.graphics3D.bindTarget(GameLoop.bufferGraphics);
            Renderer.graphics3D.setViewport(0, 0, 240, 320);
            try {
                Renderer.graphics3D.render(this.world);
            } finally {
                Renderer.graphics3D.releaseTarget();
            }
            this.titleNode.setRenderingEnable(true);
        }
        setNodeEnabled(8010, false);
        setNodeEnabled(8020, false);
        setNodeEnabled(8030, false);
        setNodeEnabled(8040, false);
        setNodeEnabled(8050, false);
    }

    public final void dispose() {
        this.titleNode = null;
        this.world = null;
        Renderer.graphics3D.setCamera(null, null);
        Renderer.graphics3D.resetLights();
        if (this.dialog != null) {
            this.dialog.dispose();
            this.dialog = null;
        }
    }

    private boolean advanceLevel() {
        this.level += 1;
        if (this.level >= 0)
            this.dialog.lineIndex = -1;
        if (this.level < this.levelCount) {
            String key = new StringBuffer().append("LVL").append(GameState.getChapter()).append("c").append(GameState.getLevel()).append("l").append(this.level).toString();


            String str = Localization.getString(key);
            if (str == null) {
                this.dialog.visible = false;
                if (this.level == 0) {
                    this.level = 1;
                    str = Localization.getString(new StringBuffer().append("LVLUNKNOWN").append(Math.abs(new Random().nextInt()) % 10).toString());
                    int variableIndex = str.indexOf("$0");
                    if (variableIndex != -1) {
                        str = new StringBuffer().append(str.substring(0, variableIndex)).append(Board.loadName(GameState.getChapter(), GameState.getLevel())).append(str.substring(variableIndex + 2)).toString();
                    }
                    showText(str);
                }
            } else {
                showText(str);
            }
            // jumpToView runs for each line below 3, whether or not text was found.
            PuzzleScreen.solveView.jumpToView(sceneCodes[this.level]);

            return false;
        }
        // Returns true once the line passes the last one, which tells update the sequence is over.
        return true;
    }

    private void showText(String text) {
        // A # as the fourth character marks a four-character prefix, which is removed.
        if ((text.length() >= 4) && (text.charAt(3) == '#')) {
            text = text.substring(4);
        }
        this.dialog.setText(text);
        this.dialog.visible = true;
    }

    public final void paint(Graphics g) {
        if (this.level == 0) {
            Renderer.graphics3D.bindTarget(g);
            Renderer.graphics3D.setViewport(0, 0, 240, 320);
            try {
                Renderer.graphics3D.render(this.world);
            } finally {
                Renderer.graphics3D.releaseTarget();
            }

        }
        this.dialog.paint(g);
    }

    private int animTime;

    public final boolean update(int delta) {
        boolean done = false;
        if (this.dialog.visible) {
            this.dialog.advance(delta);
        }
        if (Controller.keys.menu) {
            done = true;
            Controller.keys.clear();
        } else if ((Controller.keys.cancel) && (!this.dialog.isBusy())) {
            Controller.keys.consume(InputHandler.CANCEL);
            done = advanceLevel();
        }
        if (!done) {
            // The world and the title animate on a running total of time, not on the frame delta.
            this.animTime += delta;
            this.world.animate(this.animTime);
            this.titleNode.animate(this.animTime);
        }
        return done;
    }
}
