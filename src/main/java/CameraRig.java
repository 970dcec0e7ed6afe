/*
 * Turns packed byte parameters into an M3G camera rig. Grid coordinates become world positions,
 * raw bytes become pitch and yaw in degrees, and a byte viewport rectangle is kept for point hit
 * tests. The camera sits inside a group, so yaw turns the whole group about z while pitch tilts
 * only the camera about x.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;

public final class CameraRig {
   private short left;
   private short top;
   private short width;
   private short height;
   public Group root;
   private Camera camera;
   public float x;
   public float y;
   public float z;
   public float pitch;
   public float yaw;

   public CameraRig(byte gridX, byte gridY, byte gridZ, byte rawPitch, byte rawYaw, byte viewLeft, byte viewTop, byte viewWidth, byte viewHeight) {
      // Each grid step is 0.01 units, and 0.005 centres the point in its cell. Example: gridX 3
      // gives originOffset[0] + 0.035. y is subtracted, so higher grid rows lie further toward
      // negative y.
      this.x = MazeScene.originOffset[0] + gridX * 0.01F + 0.005F;
      this.y = MazeScene.originOffset[1] - gridY * 0.01F + 0.005F;
      this.z = MazeScene.originOffset[2] + (gridZ + 128) * 0.0004F + 0.001238F;
      this.pitch = rawPitch;
      this.yaw = -rawYaw;
      // Pitch byte 0 maps to 90 degrees and 255 to 270. Yaw was negated first, so 255 maps to
      // -360.
      this.pitch = this.pitch / 255.0F * 180.0F + 90.0F;
      this.yaw = this.yaw / 255.0F * 360.0F;
      this.left = viewLeft;
      this.top = viewTop;
      this.width = viewWidth;
      this.height = viewHeight;
      if(viewWidth % 2 == 0) {
         this.left = (short)(int)(this.left + 0.5F);
      }

      if(viewHeight % 2 == 0) {
         this.top = (short)(int)(this.top + 0.5F);
      }

      this.camera = new Camera();
      this.root = new Group();
      this.root.addChild(this.camera);
      this.applyTransform();
   }

   private void applyTransform() {
      this.root.setTranslation(this.x, this.y, this.z);
      this.camera.setOrientation(this.pitch, 1.0F, 0.0F, 0.0F);
      // The view volume runs from 0.01 to 10 units, which covers the small 0.01-unit grid spacing
      // used above.
      this.camera.setPerspective(67.02141F, 0.862745F, 0.01F, 10.0F);
      this.root.setOrientation(this.yaw, 0.0F, 0.0F, 1.0F);
   }

   /**
    * The range is half-open. Example: left 10, width 20 accepts x from 10 up to, but not
    * including, 30.
    */
   public final boolean contains(float px, float py) {
      return px >= this.left && px < this.left + this.width && py >= this.top && py < this.top + this.height ? true : false;
   }
}
