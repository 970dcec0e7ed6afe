/*
 * Element whose load reads the base fields first, then width and height with 240 and 320 passed to
 * readScaledInt. It draws nothing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Panel extends Element {
    public final void load(DataInputStream in) throws IOException {
        super.load(in);
        this.width = readScaledInt(in, 240);
        this.height = readScaledInt(in, 320);
    }

    public final void paint(Graphics g) {
    }
}
