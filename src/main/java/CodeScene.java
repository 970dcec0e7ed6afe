/*
 * Drives a menu scene that renders an M3G world behind its pages, animates a skull marker beside
 * the selected element on page 0, draws a row of progress skulls when currentItem is 10, and reads
 * digit codes when currentItem is 7. update moves and animates the marker, runs the per-item
 * actions and returns the world's animate result. paint draws, in order, the world, the skull
 * graphics, the preview overlay, the base page and a square showing code progress. loadScene and
 * releaseRootPage create and drop the world, the overlay and the skull strip per page, and
 * unloadAssets evicts the cached images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.World;

public final class CodeScene extends Scene {
    /**
     * Left x of the skull marker, set in loadScene so the marker sits skullFrameWidth + 5 pixels
     * left of the selected element.
     */
    private int skullX;
    /**
     * Index of the current skull frame, kept in 0..15 by the bounce in update; drawSkull uses it
     * to pick a horizontal slice of the strip.
     */
    private int frame;
    /**
     * Milliseconds accumulated toward the next 130 ms frame step.
     */
    private int frameTimer;
    private int skullFrameWidth;
    private int skullHeight;
    private int renderPass;
    /**
     * Direction of the frame bounce: true counts up, false counts down.
     */
    private boolean bobUp;
    /**
     * M3G world for scene 0; while null, paint falls back to a flat fill and update returns a
     * fixed 50.
     */
    private World scene;
    private static final String[] sceneFiles = new String[] { "menu_1.m3g" };
    private static final int[][] codeSequences;
    /**
     * Index into codeSequences of the code being entered, or -1 while none has been started.
     */
    private int codeIndex;
    /**
     * Number of digits of the current code matched so far.
     */
    private int codePos;
    /**
     * Vertical centre of the skull marker; loadScene treats 0 as not yet placed.
     */
    private int skullY;
    public LevelPreview overlay;
    private Image skullImage;
    /**
     * Milliseconds since the last loadScene, passed to World.animate as the world time.
     */
    private int animTime;

    public CodeScene(final int priority, final String resourceName, final int sceneIndex) {
        super(priority, resourceName, sceneIndex);
        this.bobUp = true;
        this.codePos = 0;
        this.codeIndex = -1;
    }

    /**
     * Returns the vertical centre of the focused element; skullY tracks it.
     */
    private int getTargetY() {
        final Element focused = this.rootPage.getSelected();
        return focused.posY + focused.height / 2;
    }

    @Override
    public final int update(final int delta) {
        // The marker only moves and animates while page 0, item 0 is shown.
        if (this.currentPage == 0 && this.currentItem == 0) {
            final int targetY = this.getTargetY();
            // Moves 9 pixels per call and clamps so it never overshoots: from skullY 100 toward
            // 104 it steps to 109 and is clamped to 104.
            if (targetY != this.skullY) {
                if (targetY > this.skullY) {
                    this.skullY += 9;
                    if (this.skullY > targetY) {
                        this.skullY = targetY;
                    }
                }
                else {
                    this.skullY -= 9;
                    if (this.skullY < targetY) {
                        this.skullY = targetY;
                    }
                }
            }
            // At most one frame step per call; any time beyond 130 ms stays in frameTimer for
            // later calls.
            this.frameTimer += delta;
            if (this.frameTimer >= 130) {
                this.frameTimer -= 130;
                this.frame += (this.bobUp ? 1 : -1);
            }
            // Bounce at the ends: stepping from 15 to 16 flips bobUp and steps back to 15, so
            // frames run 0..15..0 and each end frame lasts two steps.
            if (this.frame < 0 || this.frame >= 16) {
                this.bobUp = !this.bobUp;
                this.frame += (this.bobUp ? 1 : -1);
            }
        }
        if (this.currentPage == 0) {
            if (this.currentItem == 2) {
                this.overlay.fade(delta);
            }
            else if (this.currentItem == 4) {
                if (Controller.keys.cancel || Controller.keys.fire) {
                    GameState.resetProgress();
                }
            }
            else if (this.currentItem == 7) {
                // Handles at most one polled key per update while item 7 is shown.
                this.readCode();
            }
        }
        super.update(delta);
        // Animation time restarts at 0 on every loadScene; the value World.animate returns becomes
        // this method's result in place of the fixed 50.
        if (this.scene != null) {
            this.animTime += delta;
            return this.scene.animate(this.animTime);
        }
        return 50;
    }

    @Override
    public final void paint(final Graphics graphics) {
        boolean renderScene = true;
        // Without a world the whole 240 by 320 screen gets a flat fill, and the 3D and skull
        // drawing below are skipped.
        if (this.scene == null) {
            graphics.setColor(5592490);
            graphics.fillRect(0, 0, 240, 320);
            renderScene = false;
        }
        if (renderScene) {
            if (this.renderPass == 0) {
                Renderer.graphics3D.bindTarget(graphics);
                Renderer.graphics3D.setViewport(0, 0, 240, 320);
                try {
                    Renderer.graphics3D.render(this.scene);
                }
                finally {
                    // releaseTarget sits in finally so the Graphics target is released even if
                    // render throws; a target left bound would make the next bindTarget fail.
                    Renderer.graphics3D.releaseTarget();
                }
            }
            if (this.currentItem == 0) {
                this.drawSkull(graphics);
            }
            else if (this.currentItem == 10) {
                // Achieved levels are scaled to tenths of the total: 7 achieved of 20 gives 7 * 10
                // / 20 = 3. With skullCount 0 the width test below is false, so 168 / skullCount
                // is never reached.
                int skullCount = GameState.getAchieved() * 10 / GameState.getTotal();
                int totalWidth = this.skullFrameWidth * skullCount;
                int frameWidth = this.skullFrameWidth;
                // Squeezes the row into 168 pixels by narrowing the spacing: 10 skulls of width 20
                // make 200, so frameWidth becomes 16 and the row 160. Each skull is still drawn at
                // full width from frame 0, so squeezed skulls overlap.
                if (totalWidth > 168) {
                    frameWidth = 168 / skullCount;
                    totalWidth = skullCount * frameWidth;
                }
                final Panel panel = (Panel)this.rootPage.getChild(2);
                final int posX = panel.posX;
                final int startY = panel.posY;
                for (int i = 0; i < skullCount; ++i) {
                    // The row is centred on child 2's posX, and each skull is bottom-anchored on
                    // its posY.
                    Util.drawImageRegion(graphics, this.skullImage, 0, 0, this.skullFrameWidth, this.skullHeight, Sprite.TRANS_NONE, posX - totalWidth / 2 + i * frameWidth, startY, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
        if (this.currentItem == 2) {
            this.overlay.paint(graphics);
        }
        super.paint(graphics);
        // The bottom-right square shows progress through a code once its first digit has matched.
        if (this.currentPage == 0 && this.currentItem == 7 && this.codeIndex != -1) {
            // Intensity grows with the matched digits: two of the five digits of sequence 1 give 2
            // * 255 / 5 = 102. Sequence 0 lights the first packRgb channel, 1 the second, 2 the
            // third, and 3 the first two.
            final int intensity = this.codePos * 255 / CodeScene.codeSequences[this.codeIndex].length;
            graphics.setColor(Util.packRgb((this.codeIndex != 0 && this.codeIndex != 3) ? 0 : intensity, (this.codeIndex != 1 && this.codeIndex != 3) ? 0 : intensity, (this.codeIndex == 2) ? intensity : 0));
            graphics.fillRect(230, 310, 10, 10);
        }
    }

    private void drawSkull(final Graphics graphics) {
        // frame selects a skullFrameWidth-wide slice of the strip; the marker is left-anchored at
        // skullX and vertically centred on skullY.
        Util.drawImageRegion(graphics, this.skullImage, this.skullFrameWidth * this.frame, 0, this.skullFrameWidth, this.skullHeight, Sprite.TRANS_NONE, this.skullX, this.skullY, Graphics.VCENTER | Graphics.LEFT);
    }

    @Override
    public final void onExit() {
        super.onExit();
        // Leaving the scene tells the Game to leave the menu unless the host reports it is done.
        if (!this.host.isDone()) {
            ((Game)this.host).leaveMenu();
        }
    }

    @Override
    public final void loadScene(final int sceneIndex, final int pageId) {
        // The overlay must exist before super.loadScene for page 2 is set up.
        if (sceneIndex == 0 && pageId == 2) {
            this.overlay = new LevelPreview();
        }
        super.loadScene(sceneIndex, pageId);
        if (sceneIndex == 0) {
            // The world is loaded once and kept across pages. Page 3 drops it so the flat fill is
            // drawn instead.
            if (this.scene == null && pageId >= 0 && pageId != 3) {
                this.scene = (World)ResourceLoader.load(CodeScene.sceneFiles[0]);
            }
            else if (pageId == 3) {
                this.scene = null;
            }
        }
        if (sceneIndex == 0 && pageId == 0) {
            this.loadSkull();
            // Places the marker left of the selected element, with a 5-pixel gap.
            this.skullX = this.rootPage.getSelected().posX - this.skullFrameWidth - 5;
            // On first entry skullY snaps to the target instead of scrolling in from 0.
            if (this.skullY == 0) {
                this.skullY = this.getTargetY();
            }
        }
        this.animTime = 0;
    }

    private void loadSkull() {
        // The strip is loaded once and holds 16 frames side by side; frame and timer restart only
        // on this first load.
        if (this.skullImage == null) {
            this.skullImage = (Image)ResourceLoader.load("skull.png");
            this.skullFrameWidth = this.skullImage.getWidth() / 16;
            this.skullHeight = this.skullImage.getHeight();
            this.frame = 0;
            this.frameTimer = 0;
        }
    }

    @Override
    public final void releaseRootPage(final int sceneIndex, final int pageId) {
        super.releaseRootPage(sceneIndex, pageId);
        if (sceneIndex == 0 && pageId == 2) {
            this.overlay = null;
        }
        // The world is dropped for every page released, so the next loadScene for scene 0 loads it
        // again.
        this.scene = null;
    }

    private void readCode() {
        // A pollKey result of 0 means no key arrived this update.
        final int key = Controller.keys.pollKey();
        if (key != 0) {
            // Subtracting 48 maps the character codes of '0'..'9' to the digits 0..9.
            final int digit = key - 48;
            if (this.codeIndex == -1) {
                boolean found = false;
                // Starts the first sequence whose first digit matches. The four first digits 3, 2,
                // 9 and 6 differ, so at most one sequence can match.
                for (int i = 0; i < CodeScene.codeSequences.length && !found; ++i) {
                    if (CodeScene.codeSequences[i][0] == digit) {
                        found = true;
                        this.codeIndex = i;
                        this.codePos = 1;
                    }
                }
                return;
            }
            // A wrong digit drops the attempt, and that digit is not reused to start another code.
            // Example: 3, 3, 7 matches sequence 0; codePos reaches 3, which equals its length, so
            // runCode(0) runs and codeIndex resets.
            if (digit == CodeScene.codeSequences[this.codeIndex][this.codePos]) {
                ++this.codePos;
                if (this.codePos != CodeScene.codeSequences[this.codeIndex].length) {
                    return;
                }
                this.runCode(this.codeIndex);
            }
            this.codeIndex = -1;
        }
    }

    private void runCode(final int sequenceIndex) {
        switch (sequenceIndex) {
            case 0: {
                break;
            }
            case 1: {
                GameState.unlockLevel();
                break;
            }
            case 2: {
                // Child 2 of the root page must be a CodeEntry for this cast; it receives a fixed
                // text.
                final CodeEntry codeEntry = (CodeEntry)this.rootPage.getChild(2);
                codeEntry.setText("1f1ab1ae 0ed3bcb7 85a850f6 620295df");
                break;
            }
            case 3: {
                GameState.unlockAllLevels();
                break;
            }
        }
    }

    public final void unloadAssets() {
        // Besides evicting cached resources, clears this scene's own references. With skullImage
        // null, loadSkull loads the strip again on the next page 0.
        this.scene = null;
        this.skullImage = null;
        ResourceLoader.evict("skull.png");
        ResourceLoader.evict("icon_locked.png");
        ResourceLoader.evict("icon_available.png");
        ResourceLoader.evict("icon_cleared.png");
        ResourceLoader.evict("levelpreview.png");
        ResourceLoader.evict("logo.png");
        ResourceLoader.evict("scrollbar.png");
        ResourceLoader.evict("scrollpoint.png");
        ResourceLoader.evict("loading_coffin.png");
        ResourceLoader.evict("loading_draculin.png");
        ResourceLoader.evict("loading_shadow.png");
        ResourceLoader.evict("loading_floor.png");
        ResourceLoader.evict("loading_bar.png");
        ResourceLoader.evict("loading_blood.png");
        ResourceLoader.evict("loading_bloodend.png");
    }

    @Override
    public final void handleEvent(final Event event) {
        super.handleEvent(event);
    }

    static {
        // Each sequence is matched from its first digit. Index order is the action index in
        // runCode and the colour in paint.
        codeSequences = new int[][] { { 3, 3, 7 }, { 2, 4, 3, 2, 8 }, { 9, 2, 8, 3, 7 }, { 6, 2, 7, 8, 3, 7 } };
    }
}
