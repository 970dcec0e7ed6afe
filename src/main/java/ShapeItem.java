/*
 * Paints a plain shape in the element's color: type 1 is a diagonal line from the top-left to the
 * bottom-right corner, type 2 a filled rectangle, type 3 an outlined rectangle, and type 0 or any
 * other value draws nothing. load reads the type and size after the base element fields.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ShapeItem extends Element {
    public int shapeType;

    public final void paint(Graphics graphics) {
        if (!this.visible) {
            return;
        }
        graphics.setColor(this.colorIndex);
        switch (this.shapeType) {
            case 0: {
                break;
            }
            case 1: {
                graphics.drawLine(this.posX, this.posY, this.posX + this.width, this.posY + this.height);
                break;
            }
            case 2: {
                graphics.fillRect(this.posX, this.posY, this.width, this.height);
                break;
            }
            case 3: {
                // An outline drawn with drawRect covers one pixel more in width and height than
                // the same fillRect.
                graphics.drawRect(this.posX, this.posY, this.width, this.height);
            }
        }
    }

    public final void load(DataInputStream stream) throws IOException {
        super.load(stream);
        this.shapeType = stream.readInt();
        this.width = Element.readScaledInt(stream, 240);
        this.height = Element.readScaledInt(stream, 320);
    }
}
