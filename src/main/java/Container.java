/*
 * Holds the ordered child elements of one screen and builds them from a tagged binary stream. It
 * also keeps at most one selected child, found by wrapping searches over the children's selectable
 * flags. load reads int tags until it meets tag 3, a -1 tag or the end of the stream. Tags outside
 * the handled set instantiate a child from a class table, and the other tags set colours, soft
 * keys, the action or image sections. select releases the old child before pressing the new one.
 * paint, handleInput and dispose forward to every child in list order.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Container extends Element {
   public Vector children;
   public Vector sections;
   /**
    * -1 means no child is selected; any other value is a position in children.
    */
   public int selectedIndex;
   public Scene owner;
   public int highlightColor;

   public Container(int id, Scene owner) {
      super(id, null, 0, 0);
      this.owner = owner;
      this.children = new Vector();
      this.sections = new Vector();
      this.selectedIndex = -1;
   }

   private int childCount() {
      return this.children.size();
   }

   public final Element getChild(int index) {
      // An index at or past the end yields null instead of throwing.
      return index < this.children.size() ? (Element)this.children.elementAt(index) : null;
   }

   public final void addChild(Element child) {
      this.children.addElement(child);
   }

   public final int getElementId() {
      return this.elementId;
   }

   public final ItemBag getSection(int index) {
      return (ItemBag)this.sections.elementAt(index);
   }

   /**
    * The selected child is released before the selection is cleared. With nothing selected, only
    * the reset to -1 happens.
    */
   public final void release() {
      if(this.selectedIndex >= 0) {
         ((Element)this.children.elementAt(this.selectedIndex)).release();
      }

      this.selectedIndex = -1;
   }

   public final Element getSelected() {
      return this.selectedIndex == -1?null:(Element)this.children.elementAt(this.selectedIndex);
   }

   /**
    * Returns the index actually selected, or -1 when no child is selectable. Asking for the
    * current index returns at once, without a second press.
    */
   public final int select(int index) {
      if(index == this.selectedIndex) {
         return this.selectedIndex;
      } else {
         if(this.selectedIndex >= 0) {
            ((Element)this.children.elementAt(this.selectedIndex)).release();
         }

         // The request is only a starting point: the search moves forward and wraps to the first
         // selectable child at or after it.
         index = this.findSelectableAfter(index);
         this.selectedIndex = index;
         if(this.selectedIndex != -1) {
            ((Element)this.children.elementAt(this.selectedIndex)).press();
         }

         return index;
      }
   }

   public final int selectNext() {
      // Starting one past the current index lets the forward search wrap to the first selectable
      // child after it.
      return this.select(this.selectedIndex + 1);
   }

   public final int selectPrevious() {
      // The backward search picks the target, and select then searches forward from it. Both stop
      // on the same selectable child, so the result stays put.
      return this.select(this.findSelectableBefore(this.selectedIndex - 1));
   }

   /**
    * Wrapping forward scan for a selectable child. Example with 4 children, start 3 and only child 1
    * selectable: checks 3, 0, 1 and returns 1. Returns -1 when the list is empty or no child is
    * selectable.
    */
   private int findSelectableAfter(int index) {
      int count = this.children.size();
      if(count == 0) {
         return -1;
      } else {
         if(index >= count) {
            index = 0;
         }

         int first = index;
         boolean found = false;
         int result = -1;

         do {
            if(((Element)this.children.elementAt(index)).selectable) {
               found = true;
               result = index;
            }

            ++index;
            if(index >= count) {
               index = 0;
            }
         } while(!found && index != first);

         return result;
      }
   }

   /**
    * This is the mirror of findSelectableAfter. A start below 0 or past the end begins at the last
    * child. Example: 4 children, start -1, only child 2 selectable: it checks 3 and then 2, and
    * returns 2.
    */
   private int findSelectableBefore(int index) {
      int count = this.children.size();
      if(count == 0) {
         return -1;
      } else {
         if(index < 0 || index >= count) {
            index = count - 1;
         }

         int first = index;
         boolean found = false;
         int result = -1;

         do {
            if(((Element)this.children.elementAt(index)).selectable) {
               found = true;
               result = index;
            }

            --index;
            if(index < 0) {
               index = count - 1;
            }
         } while(!found && index != first);

         return result;
      }
   }

   /**
    * Parsing stops at tag 3, at a -1 tag or at the end of the stream, whichever comes first. Any
    * section opened by tag 11 collects the images of later tag 13 entries until tag 12 closes it.
    */
   public final void load(DataInputStream in) throws IOException {
      ItemBag section = null;
      boolean done = false;

      int tag;
      try {
         // Hitting the end of the stream before any tag is treated as the -1 end marker, so the
         // loop never runs.
         tag = in.readInt();
      } catch (EOFException e) {
         tag = -1;
      }

      while(tag != -1 && !done) {
         Element child = null;
         switch(tag) {
            case 0:
               this.skipSection(in);
               break;
            default:
               int classIndex;
               // Tags below 100 index Scene.classes from 20, so tag 21 gives entry 1. Tags of 100
               // and above index ExtraElements.classes from 100.
               if(tag < 100) {
                  classIndex = tag - 20;

                  try {
                     child = (Element)Scene.classes[classIndex].newInstance();
                  } catch (Exception e) {
                     ;
                  }
               } else {
                  classIndex = tag - 100;

                  try {
                     child = (Element)ExtraElements.classes[classIndex].newInstance();
                  } catch (Exception e) {
                     ;
                  }
               }

               // The id equals the child's position once it is added, so getChild(elementId) finds
               // it again.
               child.elementId = this.childCount();
               child.parent = this;
               child.load(in);
               this.addChild(child);
               break;
            case 2:
               // The first int is skipped. Integer.MIN_VALUE in the second int marks "no action"
               // and sets state (0, 0); any other value is stored as state (1, value).
               in.readInt();
               int actionValue = in.readInt();
               // This resets colorIndex, so a tag 5 that comes later in the stream still overrides
               // it.
               this.inheritFont();
               if(actionValue != Integer.MIN_VALUE) {
                  this.state.set(1, actionValue);
               } else {
                  this.state.set(0, 0);
               }
               break;
            case 3:
               done = true;
               break;
            case 5:
               this.colorIndex = in.readInt();
               break;
            case 6:
               this.highlightColor = in.readInt();
               break;
            case 10:
               int keyIndex = in.readInt();
               this.owner.getSoftKey(keyIndex).load(in);
               break;
            case 11:
               // The new bag becomes the target for tag 13 images. getSection(0) later returns the
               // first bag opened.
               section = new ItemBag();
               this.sections.addElement(section);
               break;
            case 12:
               section = null;
               break;
            case 13:
               String resourceName = in.readUTF();
               Image image = (Image)ResourceLoader.load(resourceName);
               section.items.addElement(image);
         }

         try {
            tag = in.readInt();
         } catch (EOFException e) {
            tag = -1;
         }
      }

   }

   /**
    * Without an owner scene, the default font and colour index 15 are used.
    */
   public final void inheritFont() {
      if(this.owner != null) {
         this.font = this.owner.font;
         this.colorIndex = this.owner.colorScheme;
      } else {
         this.font = Font.getDefaultFont();
         this.colorIndex = 15;
      }

   }

   /**
    * Skips a 4-byte word, then 4 bytes plus 4 bytes for each step of the root's element id, then a
    * length-prefixed block. Example: root id 2 skips 4, then 12, then reads the length and skips
    * that many bytes.
    */
   private void skipSection(DataInputStream in) throws IOException {
      in.skipBytes(4);
      in.skipBytes(4 + this.getRoot().getElementId() * 4);
      int length = in.readInt();
      in.skipBytes(length);
   }

   public final void handleInput(int delta) {
      int count = this.childCount();

      for(int i = 0; i < count; ++i) {
         ((Element)this.children.elementAt(i)).handleInput(delta);
      }

   }

   public final void paint(Graphics graphics) {
      // An invisible container paints none of its children, whatever their own visibility.
      if(this.visible) {
         int count = this.childCount();

         for(int i = 0; i < count; ++i) {
            ((Element)this.children.elementAt(i)).paint(graphics);
         }
      }

   }

   /**
    * Returns the action that tag 2 stored in state during load.
    */
   public final Action takeAction() {
      return this.state;
   }

   public final void dispose() {
      int count = this.childCount();

      for(int i = 0; i < count; ++i) {
         ((Element)this.children.elementAt(i)).dispose();
      }

   }
}
