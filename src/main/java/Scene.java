/*
 * Runs a menu screen built from a packed resource: loadScene seeks the scene's entry after the
 * AJGui_v03 marker and either reads scene settings or builds a Container page from the stream.
 * update turns one key per tick into a soft key action, the selected item's action, a selection
 * move or a horizontal list move. handleAction passes actions to the shared EventHandler, whose
 * result reloads a page or adds or removes this scene through host. All scenes share one static
 * stream and one static handler, which setGame must set before pages load.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Scene extends Controller {
    /**
     * The array order matches the element types read from the resource.
     */
    public static Class[] classes = new Class[]{Label.class, ImageItem.class, Button.class, ItemGroup.class, ShapeItem.class, TextLabel.class, Panel.class, LoadingBar.class, LinkedItem.class};
    public static EventHandler game;
    /**
     * A single stream is shared by all scenes; loadScene reuses it when it can, and closeResources
     * closes and clears it.
     */
    public static DataInputStream resourceStream;
    public int sceneIndex;
    public String resourceName;
    public Container rootPage;
    public int currentPage;
    public int currentItem;
    /**
     * Soft key -1 is the primary one, and any other key number selects the secondary one.
     */
    public OptionItem primarySoftKey;
    public OptionItem secondarySoftKey;
    public Font font;
    public int lastItem;
    public int colorScheme;

    public static void setGame(EventHandler eventHandler) {
        Scene.game = eventHandler;
    }

    public static void closeResources() {
        try {
            if (resourceStream != null) {
                resourceStream.close();
            }
        } catch (IOException iOException) {
        }
        resourceStream = null;
    }

    public static EventHandler getGame() {
        return game;
    }

    public Scene(int id, String resourceName, int sceneIndex) {
        super(id);
        this.resourceName = resourceName;
        this.sceneIndex = sceneIndex;
        // A pageId of -1 makes this first load read the scene's settings rather than a page.
        this.loadScene(sceneIndex, -1);
    }

    public final void reloadScene(int pageId) {
        this.loadScene(this.sceneIndex, pageId);
    }

    public final void resetState() {
        this.currentPage = -1;
        this.currentItem = -1;
        this.rootPage = null;
        this.lastItem = 0;
        this.font = Font.getDefaultFont();
        this.colorScheme = 0;
    }

    public final OptionItem getSoftKey(int key) {
        if (key == -1) {
            return this.primarySoftKey;
        }
        return this.secondarySoftKey;
    }

    public void releaseRootPage(int sceneIndex, int pageId) {
        // Blanks the text and action of both soft keys before disposing the page.
        if (this.rootPage != null) {
            this.setSoftKeyAction(-1, null, Integer.MIN_VALUE);
            this.setSoftKeyAction(-2, null, Integer.MIN_VALUE);
            this.rootPage.dispose();
            this.rootPage = null;
        }
    }

    public void loadScene(int sceneIndex, int pageId) {
        // The current page is released first and every exception during loading is swallowed, so a
        // load that fails before a page is built leaves rootPage null.
        this.releaseRootPage(this.currentPage, this.currentItem);
        this.currentPage = sceneIndex;
        try {
            boolean canReset = false;
            if (resourceStream != null) {
                try {
                    canReset = resourceStream.markSupported();
                } catch (NullPointerException nullPointerException) {}
            }
            // If the stream supports marks it is rewound with reset; otherwise it is closed and
            // reopened from the root-relative resource name.
            if (canReset) {
                resourceStream.reset();
            } else {
                if (resourceStream != null) {
                    resourceStream.close();
                }
                resourceStream = new DataInputStream(ResourceLoader.openStream(new StringBuffer().append("/").append(this.resourceName).toString()));
            }
            // Entry table layout: after the marker comes one int, then one int offset per scene;
            // scene 2 skips 4 + 8 = 12 bytes.
            Util.seekString(resourceStream, "AJGui_v03");
            resourceStream.skipBytes(4 + sceneIndex * 4);
            // The entry read here is an offset counted from just after it, so skipping that many
            // bytes lands on the scene's data.
            int offset = resourceStream.readInt();
            resourceStream.skipBytes(offset);
            if (pageId == -1) {
                this.readScene(sceneIndex);
            } else {
                this.loadPage(pageId);
            }
        } catch (Exception exception) {}
        if (host != null) {
            host.resetFrameTimer();
        }
    }

    private void loadPage(int requestedPage) {
        int pageId;
        // The game maps the requested page to a page id; MIN_VALUE means nothing is loaded.
        if ((pageId = game.remapKey(this.sceneIndex, requestedPage)) != Integer.MIN_VALUE) {
            this.rootPage = null;
            try {
                // If load throws, rootPage stays the partly filled container; currentItem then
                // records the remapped id, the first item is selected and the game builds the rest
                // of the screen.
                this.rootPage = new Container(pageId, this);
                this.rootPage.load(resourceStream);
            } catch (Exception exception) {
            }
            this.currentItem = pageId;
            this.rootPage.select(0);
            game.buildScreen(this.rootPage);
        }
    }

    private void readScene(int sceneIndex) throws IOException {
        int tag;
        try {
            tag = resourceStream.readInt();
        } catch (EOFException eOFException) {
            tag = -1;
        }
        boolean done = false;
        // Reads int tags until tag 1, -1 or the end of the stream: 0 starts a scene, 4 sets the
        // font, 5 sets the colour scheme and 9 adds a soft key. Unknown tags carry no payload
        // here, so the next int is read as a tag.
        while (tag != -1 && !done) {
            switch (tag) {
                default: {
                    break;
                }
                case 1: {
                    done = true;
                    break;
                }
                case 5: {
                    this.colorScheme = resourceStream.readInt();
                    break;
                }
                case 0: {
                    this.beginScene(sceneIndex);
                    break;
                }
                case 4: {
                    this.readFont(resourceStream);
                    break;
                }
                case 9: {
                    this.readSoftKey(resourceStream);
                    break;
                }
            }
            try {
                tag = resourceStream.readInt();
            } catch (EOFException eOFException) {
                tag = -1;
            }
        }
    }

    private void beginScene(int sceneIndex) throws IOException {
        // Only the matching scene resets state; its count of four-byte entries is then skipped.
        if (sceneIndex == resourceStream.readInt()) {
            this.resetState();
            int count = resourceStream.readInt();
            resourceStream.skipBytes(count * 4);
        }
    }

    private void readFont(DataInputStream dataInputStream) throws IOException {
        // Arguments are read left to right, so the stream order is face, style, size.
        this.font = Font.getFont(dataInputStream.readInt(), dataInputStream.readInt(), dataInputStream.readInt());
    }

    private void readSoftKey(DataInputStream dataInputStream) throws IOException {
        int x = Element.readScaledInt(dataInputStream, 240);
        int y = Element.readScaledInt(dataInputStream, 320);
        int anchor = dataInputStream.readInt();
        // The stream order is x, y, anchor, key, colour, extra, which relies on Java evaluating
        // arguments from left to right.
        this.setSoftKey(dataInputStream.readInt(), x, y, anchor, dataInputStream.readInt(), dataInputStream.readInt());
    }

    public final void setSoftKey(int key, int x, int y, int anchor, int color, int extra) {
        // Each call replaces the soft key with a fresh OptionItem that has empty text; MIN_VALUE
        // for colour or extra keeps that item's default.
        OptionItem optionItem = new OptionItem(this, x, y, "", anchor);
        if (color != Integer.MIN_VALUE) {
            optionItem.setColorIndex(color);
        }
        if (extra != Integer.MIN_VALUE) {
            optionItem.extra = extra;
        }
        if (key == -1) {
            this.primarySoftKey = optionItem;
        } else {
            this.secondarySoftKey = optionItem;
        }
    }

    public final void setSoftKeyAction(int key, String text, int action) {
        OptionItem optionItem;
        if (key == -1) {
            optionItem = this.primarySoftKey;
        } else {
            optionItem = this.secondarySoftKey;
        }
        // An action of MIN_VALUE leaves the key with a type-0 state, which update ignores; any
        // other value makes a type-1 action that update passes to handleAction. A missing soft key
        // is ignored.
        if (optionItem != null) {
            optionItem.elementId = key;
            optionItem.setText(text);
            if (action == Integer.MIN_VALUE) {
                optionItem.state.set(0, 0);
            } else {
                optionItem.state.set(1, action);
            }
        }
    }

    @Override
    public int update(int delta) {
        // With no page loaded there is nothing to take keys.
        if (this.rootPage == null) {
            return 50;
        }
        // Only one branch runs per tick, in this priority: cancel for the primary soft key, menu
        // for the secondary, then fire, down, up, and left or right. A soft key action of type 3
        // acts like fire on the selected item.
        if (Controller.keys.cancel && this.primarySoftKey != null) {
            Action action;
            int type;
            if ((type = (action = this.primarySoftKey.takeAction()).type) == 1) {
                this.handleAction(action.value);
            } else if (type == 3) {
                this.dispatchPending();
            }
        } else if (Controller.keys.menu && this.secondarySoftKey != null) {
            Action action;
            int type;
            if ((type = (action = this.secondarySoftKey.takeAction()).type) == 1) {
                this.handleAction(action.value);
            } else if (type == 3) {
                this.dispatchPending();
            }
        } else if (Controller.keys.fire) {
            this.dispatchPending();
        } else if (Controller.keys.down) {
            this.rootPage.selectNext();
        } else if (Controller.keys.up) {
            this.rootPage.selectPrevious();
        } else if ((Controller.keys.left || Controller.keys.right) && this.rootPage.getSelected() == null) {
            // With no item to select, left and right move the page's lists.
            for (int i = 0; this.rootPage.getChild(i) != null; ++i) {
                if (this.rootPage.getChild(i) instanceof Navigable) {
                    Navigable list = (Navigable)this.rootPage.getChild(i);
                    if (Controller.keys.right) {
                        list.advanceHorizontal();
                    } else {
                        list.retreatHorizontal();
                    }
                }
            }
        }
        // The page gets the elapsed time on every tick, whether or not a key was handled.
        this.rootPage.handleInput(delta);
        return 50;
    }

    public final void handleAction(int value) {
        int result;
        switch (result = game.handleKeyAction(this.sceneIndex, this.currentItem, value)) {
            // MIN_VALUE means no change, -3 reloads the last page, -2 pushes this scene, -1 pops
            // it, other results load that page.
            case Integer.MIN_VALUE: {
                return;
            }
            case -3: {
                // lastItem is the page id that resetState sets to 0.
                this.loadScene(this.sceneIndex, this.lastItem);
                break;
            }
            case -2: {
                host.queueEntity(this);
                break;
            }
            case -1: {
                host.removeEntity(this);
                break;
            }
            default: {
                this.loadScene(this.sceneIndex, result);
            }
        }
    }

    public final void dispatchPending() {
        // The selected item's action comes first: type 1 runs it, and any nonzero type, such as
        // Button's type 2, counts as handled. The page's own type-1 action runs only when there is
        // no selection, no action or a type-0 action.
        boolean handled = false;
        Element element;
        Action action;
        if ((element = this.rootPage.getSelected()) != null && (action = element.takeAction()) != null) {
            int type;
            if ((type = action.type) == 1) {
                this.handleAction(action.value);
            }
            handled = type != 0;
        }
        Action rootAction;
        if (!handled && (rootAction = this.rootPage.takeAction()) != null && rootAction.type == 1) {
            this.handleAction(rootAction.value);
        }
    }

    @Override
    public void paint(Graphics graphics) {
        // The clip is reset to the full 240x320 screen first, and the soft keys are drawn last so
        // they sit above the page.
        graphics.setClip(0, 0, 240, 320);
        if (this.rootPage != null) {
            this.rootPage.paint(graphics);
        }
        if (this.primarySoftKey != null) {
            this.primarySoftKey.paint(graphics);
        }
        if (this.secondarySoftKey != null) {
            this.secondarySoftKey.paint(graphics);
        }
    }

}
