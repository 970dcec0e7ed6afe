/*
 * A button tied to an ItemGroup that it looks up by id in its root. Activating the button moves
 * the group's selection forward, wrapping to the first item after the last. Pressing or releasing
 * the button recolors every item of the group with the button's pressed or base color.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class LinkedItem extends Button {
    public ItemGroup group;

    public final void load(DataInputStream stream) throws IOException {
        super.load(stream);
        int groupId = stream.readInt();
        this.group = null;
        // -1 and Integer.MIN_VALUE both mean no linked group; takeAction, press and release then
        // skip it.
        if (groupId != -1 && groupId != Integer.MIN_VALUE) {
            this.group = (ItemGroup)this.getRoot().getChild(groupId);
        }
        // This trailing int is read only to keep the stream aligned for whatever follows.
        stream.readInt();
    }

    public final Action takeAction() {
        if (this.group != null) {
            // For example, with 3 items and item 2 selected, the selection wraps to item 0.
            if (this.group.selectedIndex + 1 < this.group.itemCount()) {
                this.group.stepForward();
            } else {
                this.group.selectIndex(0);
            }
        }
        return super.takeAction();
    }

    public final void press() {
        if (this.group != null) {
            this.group.setColorIndex(this.pressedColor);
        }
        super.press();
    }

    public final void release() {
        if (this.group != null) {
            this.group.setColorIndex(super.baseColor);
        }
        super.release();
    }
}
