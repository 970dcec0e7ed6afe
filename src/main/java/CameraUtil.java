/*
 * Changes the active camera's aspect ratio while keeping the field of view and clipping planes
 * read back from its current projection.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.World;

public final class CameraUtil
{
  private static float[] projection = new float[4];
  
  public static void setAspect(World world, float aspect)
  {
    Camera activeCamera;
    (activeCamera = world.getActiveCamera()).getProjection(projection);
    activeCamera.setPerspective(projection[0], aspect, projection[2], projection[3]);
  }
}
