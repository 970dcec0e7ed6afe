/*
 * A Label that can be pressed: press and pressBy switch to the parent's highlight colour and
 * report to the game's event handler, and release restores the base colour. When a pressed image
 * is set, the size follows the larger of the two images, and paint draws the image for the current
 * state under the inherited text. load reads an optional action into state, which takeAction hands
 * to Scene.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A pressable element with optional idle and pressed images; its colour switches between the
 * inherited colour and the parent's highlight colour.
 */
public class Button extends Label {
    public int baseColor;
    public int pressedColor;
    public boolean pressed;
    public Image idleImage;
    public Image pressedImage;

    public Button() {
    }

    public Button(int id, Container container, int x, int y, String text) {
        super(id, container, x, y, text);
        this.inheritState();
    }

    public final void setPressedImage(Image pressedImage) {
        this.pressedImage = pressedImage;
        this.updateLayout();
    }

    public final void setIdleImage(Image idleImage) {
        this.idleImage = idleImage;
        this.updateLayout();
    }

    @Override
    public void updateLayout() {
        // With a pressed image the size is the larger of both images in each dimension; otherwise
        // Label's layout decides, even if an idle image is set. updateOffsets then recomputes the
        // anchor shift for the new size.
        if (this.pressedImage != null) {
            this.width = this.pressedImage.getWidth();
            this.height = this.pressedImage.getHeight();
            if (this.idleImage != null) {
                if (this.idleImage.getWidth() > this.width) {
                    this.width = this.idleImage.getWidth();
                }
                if (this.idleImage.getHeight() > this.height) {
                    this.height = this.idleImage.getHeight();
                }
            }
            this.updateOffsets();
        } else {
            super.updateLayout();
        }
    }

    @Override
    public void press() {
        this.pressed = true;
        // While pressed the colour is pressedColor; release restores baseColor.
        this.colorIndex = this.pressedColor;
        Scene.getGame().handleEventWithData(this, null);
    }

    /**
     * Unlike press, this reports the given element as the event source and this button as the
     * data.
     */
    public final void pressBy(Element element) {
        this.pressed = true;
        this.colorIndex = this.pressedColor;
        Scene.getGame().handleEventWithData(element, this);
    }

    @Override
    public void release() {
        this.pressed = false;
        this.colorIndex = this.baseColor;
    }

    public final void setColorIndex(int color) {
        this.baseColor = color;
        this.colorIndex = color;
    }

    @Override
    public Action takeAction() {
        boolean handled;
        // The returned object is the button's own state, not a copy. A handled event turns a
        // type-0 state into type 2, which Scene.dispatchPending counts as handled without running
        // any action.
        if ((handled = Scene.getGame().handleEvent(this)) && this.state.type == 0) {
            this.state.set(2, 0);
        }
        return this.state;
    }

    @Override
    public void load(DataInputStream dataInputStream) throws IOException {
        super.load(dataInputStream);
        int action;
        // One int follows the Label fields: MIN_VALUE means no action (type 0), and any other
        // value becomes a type-1 action carrying it. inheritState runs afterwards, so the colours
        // come from the parent.
        if ((action = dataInputStream.readInt()) != Integer.MIN_VALUE) {
            this.state.set(1, action);
        } else {
            this.state.set(0, 0);
        }
        this.inheritState();
    }

    private void inheritState() {
        if (this.parent != null) {
            this.baseColor = this.parent.colorIndex;
            this.colorIndex = this.parent.colorIndex;
            this.pressedColor = ((Container)this.parent).highlightColor;
        }
        this.selectable = true;
        this.pressed = false;
    }

    @Override
    public void paint(Graphics graphics) {
        if (!this.visible) {
            return;
        }
        if (this.pressed) {
            if (this.pressedImage != null) {
                graphics.drawImage(this.pressedImage, this.posX, this.posY, this.anchor);
            }
        } else if (this.idleImage != null) {
            graphics.drawImage(this.idleImage, this.posX, this.posY, this.anchor);
        }
        super.paint(graphics);
    }
}
