import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

/**
 * Renders the 3D view of the board, using the camera rigs built from the stage's rules.
 */
public final class MazeScene 
		extends GameLoop
{
	/** World-space origin offset added to all translations. */
	public static final float[] originOffset = { -0.05000059f, 0.045000535f, 0.0f };

	/** Z-axis rotation in degrees, indexed by heading. */
	public static final float[] headingDegrees = { 180.0f, 90.0f, 0.0f, 270.0f };

	/** Model file name per cell template. Several templates can share a model (for example ramps). */
	public static final String[] modelNames = { null, "cap.m3g", "cap.m3g", "cap.m3g", "cap.m3g", 
		"wall.m3g", "wall.m3g", "wall_cross.m3g", "wall_l.m3g", "wall_l.m3g", "wall_l.m3g", "wall_l.m3g", 
		"wall_t.m3g", "wall_t.m3g", "wall_t.m3g", "wall_t.m3g", "walkway.m3g", "coffin.m3g", "key.m3g", 
		"pad.m3g", "door_gate.m3g", "door_gate.m3g", "ramp.m3g", "ramp.m3g", "ramp.m3g", "ramp.m3g", 
		"gravestone.m3g", "box.m3g", "door_arch.m3g" };

	/** Shadow model file name per cell template. Most templates have no shadow. */
	public static final String[] shadowModelNames = { null, null, null, null, null, null, null, null, null, 
		null, null, null, null, null, null, null, "sh_walkway.m3g", "sh_coffin.m3g", null, null, "sh_door_vertical.m3g", 
		"sh_door_horizontal.m3g", "sh_ramp_north.m3g", "sh_ramp_east.m3g", "sh_ramp_south.m3g", "sh_ramp_west.m3g", 
		"sh_gravestone.m3g", null, null };

	/** Steps of 90 degrees of Z-axis rotation applied to each model per cell template. */
	public static final int[] rotationSteps = { 0, 0, 3, 2, 1, 0, 1, 0, 0, 3, 2, 1, 0, 3, 2, 1, 0, 0, 0, 
		0, 1, 0, 0, 3, 2, 1, 0, 0, 0 };

	/** Number of cell templates. */
	public static final int modelCount = modelNames.length;

	/** Animation start times of Igor's phases. */
	private static final int[] phaseTimes = { 0, 5333, 16666, 18000 };

	private Background worldBackground;

	private Background blankBackground;

	/** Root scene containing all node groups. */
	public World scene;

	/** Group for the static pieces of the board. */
	private Group terrainGroup;

	/** Group for the movable pieces and the characters, whose rendering layers are sorted. */
	private Group pieceGroup;

	private Group decalGroup;

	private Group spikeGroup;

	private Group markerGroup;

	/** Room geometry loaded from the room model. */
	private Group mapGroup;

	/** Group holding Draculin's model. */
	private Group draculinGroup;

	/** Group holding Igor's model. */
	private Group igorGroup;

	/** Layer offsets per appearance for the layered piece types. */
	private static final int[] draculinLayerOrder = { 2, 1, 0, 3 }, igorLayerOrder = { 0, 3, 2, 1 },
										keyLayerOrder = { 1, 0 }, gravestoneLayerOrder = { 0, 1 };

	/** Model template per cell template, loaded once. Entries are null where a template has no model. */
	private static Vector modelTemplates;

	/** Shadow model template per cell template, null where a template has no shadow. */
	private static Vector decalTemplates;

	/** Arrow marker model placed on cells with a direction code of 4 or more. */
	private static Group perArrowMarker;

	/** Arrow marker model placed on cells with a direction code below 4. */
	private static Group volArrowMarker;

	/** Camera used to render the board, kept apart from the compiled rule cameras. */
	private Camera boardCamera;

	/** Root groups of the camera rigs; each holds its camera as first child. */
	private Vector cameraNodes;

	/** Image of the pressure pad in its off state, used as the texture of each pad. */
	private Image2D loweredPressureTexture;

	private int childVisitCount;

	/** Scratch vectors for position queries. */
	private float[] offset = new float[3], translation = new float[3];

	/** Depth sorting buffers used to assign rendering layers. */
	private float[] staticDistances = new float[20];
	private int staticCount;
	private float[] movingDistances = new float[20];
	private int movingCount;
	private int[] staticOrder = new int[20], movingOrder = new int[20], movingPieces = new int[20], lastPieceAtRank = new int[20];

	private float draculinX;

	private float draculinY;

	private float draculinAngle;

	private float igorX;

	private float igorY;

	private float igorAngle;

	/** Number of camera rigs. */
	private int rigCount;

	/** Camera rigs built from the stage's rules. */
	private CameraRig[] cameraRigs;

	/** Index of the active camera rig, or a negative special view. */
	private int viewIndex;

	/** When TRUE, the scene holds live board content. */
	private boolean sceneReady = false;

	private int phaseElapsed;

	private boolean finished;

	/** Per child of pieceGroup: its layer type followed by its appearances. */
	private static Vector layerAppearanceLists;

	private static Vector draculinAppearances;

	private static Vector igorAppearances;

	private boolean needsRedraw;

	private Camera cameraSideView;

	private Camera cameraTopView;

	public MazeScene(GameContext owner)
	{
		super(owner);
	}

	/** Report a loading step to the owner. */
	private void notifyProgress(int step)
	{
		if (owner != null)
		{
			owner.setValue(11, new Integer(step));
			Util.pause();
		}
	}

	/** Number of loading steps reported by loop(). */
	public static int totalSteps()
	{
		// One model and one shadow step per template, three steps for the room and the two
		// characters, and three for the arrows and pad images. The last notifyProgress reports 3 +
		// 2 * modelCount + 3, one below this total.
		return modelCount * 2 + 3 + 1 + 2;
	}

	private static void scaleGroup(Group group)
	{
		group.setScale(0.0039370544f, 0.0039370544f, 0.0039370544f);
	}

	/** Load the model assets, reporting each step to the owner. */
	@Override
	public final void loop()
	{
		if (owner != null)
			owner.setValue(10, new Integer(totalSteps()));
		cameraNodes = new Vector();
		scene = (World) ResourceLoader.load("room.m3g", true);
		mapGroup = (Group) scene.find(10000);
		scene.setActiveCamera(new Camera());
		// Only the room group is kept; the loaded world is dropped after the group leaves it,
		// since a node may have just one parent before createWorld adds it again.
		detachNode(mapGroup);
		scene = null;
		scaleGroup(mapGroup);
		boardCamera = (Camera) mapGroup.find(10010);
		cameraSideView = (Camera) mapGroup.find(10020);
		cameraTopView = (Camera) mapGroup.find(10030);
		this.notifyProgress(1);
		draculinGroup = (Group) ResourceLoader.load("draculin.m3g", true);
		scaleGroup(draculinGroup);
		Vector vec = collectAppearances(draculinGroup);
		// Element 0 is the layer type read by refreshLayers: 0 for Draculin, 1 for Igor.
		vec.insertElementAt(new Integer(0), 0);
		draculinAppearances = vec;
		this.notifyProgress(2);
		igorGroup = (Group) ResourceLoader.load("igor.m3g", true);
		scaleGroup(igorGroup);
		vec = collectAppearances(igorGroup);
		vec.insertElementAt(new Integer(1), 0);
		igorAppearances = vec;
		this.notifyProgress(3);
		// Templates are static and loaded once per process; later loops reuse them.
		if (modelTemplates == null)
		{
			modelTemplates = new Vector();
			decalTemplates = new Vector();
			for (int i = 0; i < modelCount; i++)
			{
				Group sp = null;
				if (modelNames[i] != null)
				{
					sp = (Group) ResourceLoader.load(modelNames[i]);
					scaleGroup(sp);
				}
				modelTemplates.addElement(sp);
				// Step numbers overlap the third character step at i = 0; they still grow by two
				// per template.
				this.notifyProgress(3 + 2 * i);
				sp = null;
				if (shadowModelNames[i] != null)
				{
					sp = (Group) ResourceLoader.load(shadowModelNames[i]);
					scaleGroup(sp);
				}
				decalTemplates.addElement(sp);
				this.notifyProgress(3 + 2 * i +1);
			}
		}
		perArrowMarker = (Group) ResourceLoader.load("per_arrow.m3g", true);
		scaleGroup(perArrowMarker); 
		
		this.notifyProgress(3 + 2 * modelCount);
		volArrowMarker = (Group) ResourceLoader.load("vol_arrow.m3g", true);
		scaleGroup(volArrowMarker);
		this.notifyProgress(3 + 2 * modelCount +1);
		// The result is discarded; the call only makes the loader fetch the on-state pad image.
		ResourceLoader.load("pressure_pad_on.m3g", true);
		this.notifyProgress(3 + 2 * modelCount +2);
		loweredPressureTexture = (Image2D) ResourceLoader.load("pressure_pad_off.m3g", true);
		this.notifyProgress(3 + 2 * modelCount +3);
		if (owner != null)
			owner.sendEvent(12, null);
	}

	/** Remove the node groups from the world and drop the references. */
	private void detachScene()
	{
		scene.removeChild(mapGroup);
		scene.removeChild(terrainGroup);
		scene.removeChild(pieceGroup);
		scene.removeChild(decalGroup);
		scene.removeChild(spikeGroup);
		scene.removeChild(markerGroup);
		scene = null;
		worldBackground = null;
		blankBackground = null;
		terrainGroup = null;
		pieceGroup = null;
		decalGroup = null;
		spikeGroup = null;
		markerGroup = null;
	}

	/** Construct the runtime world: add the parent group, camera, and node groups. */
	private void createWorld()
	{
		scene = new World();
		scene.addChild(mapGroup);
		scene.setActiveCamera(boardCamera);
		worldBackground = scene.getBackground();
		blankBackground = new Background();
		blankBackground.setImage(null);
		blankBackground.setColorClearEnable(false);
		blankBackground.setDepthClearEnable(false);
		terrainGroup = new Group();
		scene.addChild(terrainGroup);
		pieceGroup = new Group();
		scene.addChild(pieceGroup);
		decalGroup = new Group();
		scene.addChild(decalGroup);
		spikeGroup = new Group();
		scene.addChild(spikeGroup);
		markerGroup = new Group();
		scene.addChild(markerGroup);
	}

	/** Build the board's nodes and the camera rigs. */
	@Override
	public final void attach(Board board, MapUnit cursor, Sprite selection)
	{
		super.attach(board, cursor, selection);
		if (layerAppearanceLists == null)
			layerAppearanceLists = new Vector();
		createWorld();
		// The board is 10 columns by 11 rows; cell (i, j) is column i, row j.
		for (int j = 0; j < 11; j++)
		{
			for (int i = 0; i < 10; i++)
			{
				Cell cell = stage.cellAt(i, j);
				Group grp;
				int tmp = cell.type;
				if (tmp != 0)
				{
					grp = (Group) modelTemplates.elementAt(tmp);
					grp = (Group) grp.duplicate();
					grp.setOrientation(rotationSteps[tmp] * 90.0f, 0.0f, 0.0f, 1.0f);
					boolean mvb = cell.isMovable();
					if (mvb)
					{
						pieceGroup.addChild(grp);
						// Layer types: 2 gates, 5 keys, 3 gravestones, -1 other movable pieces
						// (handled by applyBaseLayer); 0, 1 and 4 go to the characters and boxes.
						int lay = -1;
						if (tmp == 20 || tmp == 21)
							lay = 2;
						else if (tmp == 18)
							lay = 5;
						else if (tmp == 26)
							lay = 3;
						Vector vec = collectSpriteAppearances(grp);
						vec.insertElementAt(new Integer(lay), 0);
						// Entries are added in the same order as children to pieceGroup, so index
						// i in both refers to the same piece; refreshLayers and fullRender depend
						// on this.
						layerAppearanceLists.addElement(vec);
					}
					else
					{
						terrainGroup.addChild(grp);
					}
					// Every pad shares the template texture, so each gets a duplicated appearance
					// and a new Texture2D to be textured on its own.
					if (tmp == 19)
					{
						// Give each pad its own appearance textured with the off-state image.
						Appearance appearance = (Appearance) grp.find(6010).duplicate();
						Texture2D texture = new Texture2D(loweredPressureTexture);
						texture.setUserID(6020);
						appearance.setTexture(0, texture);
						appearance.setMaterial(null);
						appearance.setPolygonMode(null);
						appearance.getCompositingMode().setDepthWriteEnable(true);
						((Mesh) grp.find(6000)).setAppearance(0, appearance);
					}
					placeOnCell(grp, i, j);
					cell.ref = grp;
					// Gates also get a fixed door arch (template 28) placed in terrainGroup so it
					// is not layer-sorted.
					if (tmp == 20 || tmp == 21)
					{
						grp = (Group) modelTemplates.elementAt(28);
						grp = (Group) grp.duplicate();
						grp.setOrientation(rotationSteps[tmp] * 90.0f, 0.0f, 0.0f, 1.0f);
						terrainGroup.addChild(grp);
						placeOnCell(grp, i, j);
					}
					grp = (Group) decalTemplates.elementAt(tmp);
					if (grp != null)
					{
						grp = (Group) grp.duplicate();
						decalGroup.addChild(grp);
						placeOnCell(grp, i, j);
						grp.translate(0f, 0f, -0.005f);
					}
				}
				else
				{
					MapUnit unit = stage.findSpecial(i, j);
					if (unit != null)
					{
						// Template 27 is the box; specials with other facings get no node here.
						if (unit.unitType == 27)
						{
							grp = (Group) modelTemplates.elementAt(27);
							grp = (Group) grp.duplicate();
							pieceGroup.addChild(grp);
							placeOnCell(grp, i, j);
							unit.node = grp;
							Vector vec = collectSpriteAppearances(grp);
							vec.insertElementAt(new Integer(4), 0);
							layerAppearanceLists.addElement(vec);
						}
					}
				}
			}
		}
		// Characters are added after all board pieces, so their list entries are the last ones.
		pieceGroup.addChild(draculinGroup);
		layerAppearanceLists.addElement(draculinAppearances);
		placeOnCell(draculinGroup, stage.firstPlayer.posX, stage.firstPlayer.posY);
		draculinAngle = orientNode(draculinGroup, stage.firstPlayer.startDirection);
		if (overlayLayer.onBoard)
		{
			pieceGroup.addChild(igorGroup);
			layerAppearanceLists.addElement(igorAppearances);
			placeOnCell(igorGroup, stage.secondPlayer.posX, stage.secondPlayer.posY);
			igorAngle = orientNode(igorGroup, stage.secondPlayer.startDirection);
		}
		int rl = stage.ruleCount;
		rigCount = rl;
		cameraRigs = new CameraRig[rl];
		
		
		for (int i = 0; i < rl; i++)
		{
			cameraRigs[i] = new CameraRig(stage.getRule(i, 0),
					stage.getRule(i, 1), stage.getRule(i, 2),
					stage.getRule(i, 3), stage.getRule(i, 4),
					stage.getRule(i, 5), 
					stage.getRule(i, 6), stage.getRule(i, 7),
					stage.getRule(i, 8));
			Group grp = cameraRigs[i].root;
			cameraNodes.addElement(grp);
			scene.addChild(grp);
		}
		
		// With no rules the view stays unset; nothing is rendered until a view is chosen.
		if (rl > 0)
			showView(0);
		finished = false;
		sceneReady = true;
	}

	/** Place a node on the board grid, converting cell coordinates to world position. */
	private static void placeOnCell(Node node, int cellX, int cellY)
	{
		// Cells are 0.01 units wide and centred: column 2 gives x = -0.05000059 + 0.02 + 0.005.
		// Rows go down in world Y, so row 3 gives y = 0.045000535 - 0.025.
		float x = originOffset[0] + cellX * 0.01f + 0.005f;
		float y = originOffset[1] - (cellY * 0.01f + -0.005f);
		node.setTranslation(x, y, originOffset[2]);
	}

	private static void placeNodeAt(Node node, float x, float y, float z)
	{
		float wx = originOffset[0] + x;
		// Board Y grows downward while world Y grows upward, so y is subtracted.
		float wy = originOffset[1] - y;
		float wz = originOffset[2] + z;
		node.setTranslation(wx, wy, wz);
	}

	/** Set a character's Z-axis rotation and return the applied angle. */
	private static float orientNode(Node node, int heading)
	{
		float ang = headingDegrees[heading];
		node.setOrientation(ang, 0.0f, 0.0f, 1.0f);
		return ang;
	}

	/** Show board elements and hide the pieces and markers; or inverse. */
	private void applyViewVisibility(boolean showBoard)
	{
		mapGroup.setRenderingEnable(showBoard);
		decalGroup.setRenderingEnable(showBoard);
		terrainGroup.setRenderingEnable(showBoard);
		// Once finished, spike and arrow markers stay hidden in every view.
		spikeGroup.setRenderingEnable(finished ? false : showBoard);
		pieceGroup.setRenderingEnable(!showBoard);
		markerGroup.setRenderingEnable(!finished && !showBoard);
		scene.setBackground(showBoard ? worldBackground : blankBackground);
	}

	private void resetVisibility()
	{
		mapGroup.setRenderingEnable(true);
		decalGroup.setRenderingEnable(true);
		terrainGroup.setRenderingEnable(true);
		spikeGroup.setRenderingEnable(!finished);
		pieceGroup.setRenderingEnable(true);
		markerGroup.setRenderingEnable(!finished);
		scene.setBackground(worldBackground);
		setDraculinVisible(false);
	}

	public final void onReset()
	{
		spawnMarkers();
		int tmp = viewIndex;
		// Clearing the index first makes showView re-render even when the same view is asked for.
		viewIndex = -1;
		this.showView(tmp);
		refreshLayers();
	}

	/** Show the previous camera view. */
	public final void previousView()
	{
		int idx = viewIndex - 1;
		if (idx < 0)
			idx = rigCount - 1;
		showView(idx);
	}

	/** Show the next camera view. */
	public final void nextView()
	{
		int idx = viewIndex + 1;
		if (idx >= rigCount)
			idx = 0;
		showView(idx);
	}

	public final void jumpToView(int visiIdx)
	{
		int tmp = visiIdx;
		// Integer.MIN_VALUE selects the board camera with everything visible; other values are
		// offsets from the last rig, so 0 is the last rig and -1 the one before.
		if (tmp != Integer.MIN_VALUE)
			showView(rigCount - 1 + tmp);
		else
			fullRender(tmp, true);
	}

	/** Render the world to the buffer from the camera rig at "index" if valid. */
	public final void showView(int index)
	{
		fullRender(index, false);
	}

	/** Switch to the camera of the given view and render the world into the buffer. */
	private void fullRender(int viewIndx, boolean previewCam)
	{
		// The three most negative ints select the board, side and top cameras and skip the range
		// and same-view checks; any other value must be a valid rig index different from the
		// current one.
		if (viewIndx > -2147483646)
		{
			if (viewIndx < 0 || viewIndx >= rigCount || this.viewIndex == viewIndx)
				return;
		}
		this.viewIndex = viewIndx;
		Camera cam = null;
		// Special views render no rig, so offset and the sort buffers are left empty and
		// refreshLayers merges nothing.
		if (this.viewIndex == Integer.MIN_VALUE)
			cam = this.boardCamera;
		else if (this.viewIndex == -2147483647)
			cam = cameraSideView;
		else if (this.viewIndex == -2147483646)
			cam = cameraTopView;
		else
			cam = (Camera) ((Group) cameraNodes.elementAt(viewIndx)).getChild(0);
		if (cam != null)
		{
			scene.setActiveCamera(cam);
			childVisitCount = 0;
			staticCount = 0;
			movingCount = 0;
			if (this.viewIndex >= 0)
			{
				((Group) cameraNodes.elementAt(this.viewIndex)).getTranslation(offset);
				int sc = pieceGroup.getChildCount();
				for (int i = 0; i < sc; i++)
				{
					lastPieceAtRank[i] = -0x01;
					Transformable grp = (Group) pieceGroup.getChild(i);
					int layr = ((Integer) ((Vector) layerAppearanceLists.elementAt(i)).firstElement()).intValue();
					// Characters and boxes move, so they are sorted again in refreshLayers().
					boolean far = layr == 0 
							|| layr == 1 
								|| layr == 4;
					if (far)
					{
						movingPieces[movingCount] = i;
						movingCount++;
					}
					else
					{
						grp.getTranslation(translation);
						staticDistances[staticCount] = squaredDistance(translation, offset);
						staticOrder[staticCount] = i;
						staticCount++;
						if (layr == 5)
							grp.setOrientation(cameraRigs[this.viewIndex].yaw + 180.0f, 0.0f, 0.0f, 1.0f);
					}
					childVisitCount++;
				}
				Util.sortFloats(staticCount, false, staticDistances, staticOrder);
			}
		}
		// The buffer frame holds the board only; the pieces are hidden here and drawn on top each
		// frame by render, which swaps in a background that does not clear color or depth.
		if (previewCam)
			resetVisibility();
		else
			applyViewVisibility(true);
		Renderer.graphics3D.bindTarget(GameLoop.bufferGraphics);
		Renderer.graphics3D.setViewport(0, 0, 240, 320);
		try
		{
			int k = 0;
			do
			{
				if (k >= 1)
					break;
				Renderer.graphics3D.render(scene);
				k++;
			} while (true);
		}
		finally
		{
			Renderer.graphics3D.releaseTarget();
		}
		// Afterwards the board is hidden and the pieces shown, so later renders draw only the
		// pieces over the buffered image.
		applyViewVisibility(false);
		needsRedraw = true;
	}

	/** Place arrow markers on the cells that have a direction. */
	private void spawnMarkers()
	{
		clearMarkers();
		for (int j = 0; j < 11; j++)
		{
			for (int i = 0; i < 10; i++)
			{
				Cell cell = stage.cellAt(i, j);
				int aDir = cell.piece;
				// -1 means no arrow. Codes of 4 or more are fixed arrows in spikeGroup, using code
				// mod 4 as heading; lower codes are arrows that a character hides and that are
				// recorded in cell.ref.
				if (aDir == -1)
					continue;
				if (aDir >= 4)
				{
					aDir = aDir % 4;
					Node node = (Node) perArrowMarker.duplicate();
					placeOnCell(node, i, j);
					node.setOrientation(aDir * -90f, 0f, 0f, 1f);
					spikeGroup.addChild(node);
					continue;
				}
				Node node = (Node) volArrowMarker.duplicate();
				placeOnCell(node, i, j);
				node.setOrientation(aDir * -90f, 0f, 0f, 1f);
				cell.ref = node;
				markerGroup.addChild(node);
			}
		}
	}

	/** Remove all arrow markers. */
	private void clearMarkers()
	{
		for (int j = 0; j < 11; j++)
		{
			for (int i = 0; i < 10; i++)
			{
				Cell cell = stage.cellAt(i, j);
				int aDir = cell.piece;
				// Only lower-code arrows recorded a node in the cell, so only those are cleared.
				if (aDir == -1 || aDir >= 4)
					continue;
				cell.ref = null;
			}
		}
		while (spikeGroup.getChildCount() > 0)
			spikeGroup.removeChild(spikeGroup.getChild(0));
		while (markerGroup.getChildCount() > 0)
			markerGroup.removeChild(markerGroup.getChild(0));
	}

	/** Remove all board nodes and release the world. */
	@Override
	public final void detach()
	{
		sceneReady = false;
		while (terrainGroup.getChildCount() > 0)
			terrainGroup.removeChild(terrainGroup.getChild(0));
		while (pieceGroup.getChildCount() > 0)
			pieceGroup.removeChild(pieceGroup.getChild(0));
		while (decalGroup.getChildCount() > 0)
			decalGroup.removeChild(decalGroup.getChild(0));
		if (cameraNodes != null)
		{
			int cc = cameraNodes.size();
			for (int i = 0; i < cc; i++)
				detachNode((Node) cameraNodes.elementAt(i));
			cameraNodes.removeAllElements();
		}
		cameraRigs = null;
		// The static list is cleared but kept, because attach appends to it again.
		layerAppearanceLists.removeAllElements();
		for (int j = 0; j < 11; j++)
		{
			for (int i = 0; i < 10; i++)
			{
				stage.cellAt(i, j).ref = null;
			}
		}
		Enumeration elems = stage.specialElements();
		while (elems.hasMoreElements())
		{
			((MapUnit) elems.nextElement()).node = null;
		}
		super.detach();
		detachScene();
		// Drops the camera and lights that the renderer still holds from the released world.
		Renderer.graphics3D.setCamera(null, null);
		Renderer.graphics3D.resetLights();
		Util.pause();
	}

	private static void detachNode(Node node)
	{
		((Group) node.getParent()).removeChild(node);
	}

	/** Convert fixed-point 16.16 to float (value / 65536). */
	private static final float fixedToFloat(int val)
	{
		return val / 65536.0f;
	}

	/** Update the characters' nodes, switch view when a camera zone is entered, and animate the pieces. */
	public final int update(int elapsed, int state)
	{
		// State 4 leaves every node unchanged for this tick.
		if (state != 4)
		{
			Cell cell = this.stage.cellAt(mainLayer.posX, mainLayer.posY);
			int tmp = cell.piece;
			// Stepping on a lower-code arrow cell hides its marker.
			if (tmp != -1 && tmp < 4)
				((Node) cell.ref).setRenderingEnable(false);
			float posX = fixedToFloat(mainLayer.offsetX);
			// offsetY is 16.16 fixed point and is lowered by one whole cell (65536) before
			// conversion; positions are in cells and scaled by 0.01 to world units.
			float posY = fixedToFloat(mainLayer.offsetY - 65536);
			if (posX != draculinX || posY != draculinY)
			{
				float posZ = fixedToFloat(mainLayer.offsetZ) * 0.01f;
				placeNodeAt(draculinGroup, posX * 0.01f, posY * 0.01f, posZ);
				if (state != 0)
				{
					int i = 0;
					int found = 0;
					do
					{
						// Picks the first rig whose zone has the new position but not the previous
						// one, so the view switches only on entering a zone.
						if (i >= rigCount || found != 0)
							break;
						found = cameraRigs[i].contains(posX, posY)
								&& !cameraRigs[i].contains(draculinX, draculinY) ? 1
								: 0;
						if (found == 0)
							i++;
					} 
					while (true);
					if (found != 0)
						showView(i);
				}
				draculinX = posX;
				draculinY = posY;
			}
			float aimDir = headingDegrees[mainLayer.direction];
			if (aimDir != draculinAngle)
			{
				// Unwraps the current angle so the turn takes the short way: from 270 toward 0 it
				// moves to -90 first.
				if (Math.abs(aimDir - draculinAngle) > 180.0f)
				{
					if (aimDir > draculinAngle)
						draculinAngle += 360.0f;
					else
						draculinAngle -= 360.0f;
				}
				// Eases toward the target by elapsed * 0.005 of the remaining gap; 100 ms closes
				// half. An elapsed above 200 ms would overshoot.
				draculinAngle += (aimDir - draculinAngle) * (elapsed * 0.005f);
				draculinGroup.setOrientation(draculinAngle, 0.0f, 0.0f, 1.0f);
			}
			if (overlayLayer.onBoard)
			{
				cell = this.stage.cellAt(overlayLayer.posX, overlayLayer.posY);
				tmp = cell.piece;
				if (tmp != -1 && tmp < 4)
					((Node) cell.ref).setRenderingEnable(false);
				posX = fixedToFloat(overlayLayer.offsetX);
				posY = fixedToFloat(overlayLayer.offsetY - 65536);
				if (posX != igorX || posY != igorY)
				{
					float posZ = fixedToFloat(overlayLayer.offsetZ) * 0.01f;
					placeNodeAt(igorGroup, posX * 0.01f, posY * 0.01f, 
							posZ);
					igorX = posX;
					igorY = posY;
				}
				aimDir = headingDegrees[overlayLayer.direction];
				if (aimDir != igorAngle)
				{
					if (Math.abs(aimDir - igorAngle) > 180.0f)
					{
						if (aimDir > igorAngle)
							igorAngle += 360.0f;
						else
							igorAngle -= 360.0f;
					}
					igorAngle += (aimDir - igorAngle) * (elapsed * 0.005f);
					igorGroup.setOrientation(igorAngle, 0.0f, 0.0f, 1.0f);
				}
			}
			Enumeration elems = this.stage.pendingElements();
			while (elems.hasMoreElements())
			{
				cell = (Cell) elems.nextElement();
				Group grp = (Group) cell.ref;
				int type = cell.type;
				// Taken keys (18) are hidden; pads (19) have no animation; the others play the
				// frame in cell.counter, clamped to 0.
				if (type == 18)
				{
					((Node) grp).setRenderingEnable(false);
				}
				else if (type != 19)
				{
					int frm = cell.counter;
					if (frm < 0)
						frm = 0;
					grp.animate(frm);
				}
			}
			Enumeration elem2 = this.stage.specialElements();
			while (elem2.hasMoreElements())
			{
				MapUnit unit = (MapUnit) elem2.nextElement();
				if (unit.unitType != 27)
					continue;  
				// Boxes are only moved when flagged as moved since the last check.
				if (unit.consumeMoved())
				{
					posX = fixedToFloat(unit.offsetX) * 0.01f;
					posY = fixedToFloat(unit.offsetY - 65536)
								* 0.01f;
					placeNodeAt((Group) unit.node, posX, posY, 0.0f);
				}
			}
			refreshLayers();
		}
		// The return value is a fixed constant.
		return 0x0050;
	}

	/** Assign rendering layers to the pieces, back to front by distance from the camera. */
	private void refreshLayers()
	{
		// Moving pieces (characters and boxes) are measured against the camera rig position stored
		// in offset by the last fullRender.
		for (int i = 0; i < movingCount; i++)
		{
			Transformable grp = (Group) pieceGroup.getChild(movingPieces[i]);
			int layr = ((Integer) ((Vector) layerAppearanceLists.elementAt(movingPieces[i])).firstElement()).intValue();
			grp.getTranslation(translation);
			movingDistances[i] = squaredDistance(translation, offset);
			// While the first player's state is 1, Draculin is treated as 0.04 units nearer in
			// plane distance (0.04 squared is 0.0016), shifting his position in the layer order.
			if (layr == 0 && stage.firstPlayer.state == 1)
				movingDistances[i] -= 0.0016f;
			movingOrder[i] = movingPieces[i];
		}
		Util.sortFloats(movingCount, false, movingDistances, movingOrder);
		// Merge the two sorted lists.
		int i = 0;
		int j = 0;
		int n = staticCount + movingCount;
		// Standard two-way merge of the static piece list (sorted once per view) with the moving
		// piece list (sorted each frame), both in the order chosen by Util.sortFloats.
		for (int i2 = 0; i2 < n; i2++)
		{
			int elem;
			if (j < movingCount)
			{
				if (i >= staticCount)
				{
					elem = movingOrder[j];
					j++;
				}
				else if (movingDistances[j] < staticDistances[i])
				{
					elem = movingOrder[j];
					j++;
				}
				else
				{
					elem = staticOrder[i];
					i++;
				}
			}
			else
			{
				elem = staticOrder[i];
				i++;
			}
			// Layers are only rewritten when a different piece lands at this sorted position,
			// avoiding setLayer calls on every frame; fullRender resets the cache to -1 to force a
			// full pass.
			if (elem != lastPieceAtRank[i2])
			{
				Vector vec = (Vector) layerAppearanceLists.elementAt(elem);
				if (vec != null)
				{
					// Earlier merge positions get higher layers: position 0 gives 59, position 1
					// gives 55, so each piece keeps a band of four layers for its per-appearance
					// offsets (0 to 3).
					int layer = -4 * i2 + 59;
					switch (((Integer) vec.elementAt(0)).intValue())
					{
						case 0:
							applyDraculinLayers(layer, vec);
							break;
						case 1:
							applyIgorLayers(layer, vec);
							break;
						case 3:
							applyGravestoneLayers(layer, vec);
							break;
						case 5:
							applyKeyLayers(layer, vec);
							break;
						default:
							applyBaseLayer(layer, vec);
							break;
					}
				}
				lastPieceAtRank[i2] = elem;
			}
		}
	}

	/** Squared distance between two points in the XY plane. */
	private static final float squaredDistance(float[] cell, float[] target)
	{
		float d = cell[0] - target[0];
		float tot = d * d;
		d = cell[1] - target[1];
		tot += d * d;
		return tot;
	}

	/** Reset the piece animations, the view and the characters' positions. */
	public final void resetPlayback()
	{
		int n = pieceGroup.getChildCount();
		for (int i = 0; i < n; i++)
		{
			Group grp = (Group) pieceGroup.getChild(i);
			grp.animate(0);
		}
		// Forces showView(0) to render again even if view 0 was current.
		viewIndex = -1;
		showView(0);
		placeOnCell(draculinGroup, stage.firstPlayer.posX, stage.firstPlayer.posY);
		draculinAngle = orientNode(draculinGroup, stage.firstPlayer.startDirection);
		if (overlayLayer.onBoard)
		{
			placeOnCell(igorGroup, stage.secondPlayer.posX, stage.secondPlayer.posY);
			igorAngle = orientNode(igorGroup, stage.secondPlayer.startDirection);
			// Igor's phase time restarts only when he is present.
			phaseElapsed = 0;
		}
	}

	/** Draw the scene when in view. */
	public final void render(Graphics graph, int state)
	{
		graph.drawImage(GameLoop.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (sceneReady)
		{
			// After a view change the board is first drawn into the screen graphics; then the
			// pieces are drawn over it, as in every frame.
			if (needsRedraw)
			{
				applyViewVisibility(true);
				Renderer.graphics3D.bindTarget(graph);
				Renderer.graphics3D.setViewport(0, 0, 240, 320);
				try
				{
					int k = 0;
					do
					{
						if (k >= 1)
							break;
						Renderer.graphics3D.render(scene);
						k++;
					} while (true);
				}
				finally
				{
					Renderer.graphics3D.releaseTarget();
				}
				applyViewVisibility(false);
				needsRedraw = false;
			}
			Renderer.graphics3D.bindTarget(graph);
			Renderer.graphics3D.setViewport(0, 0, 240, 320);
			try
			{
				int k = 0;
				do
				{
					if (k >= 1)
						break;
					Renderer.graphics3D.render(scene);
					k++;
				} while (true);
			}
			finally
			{
				Renderer.graphics3D.releaseTarget();
			}
			
		}
	}

	/** Draw the buffered frame. */
	public static void drawBackground(Graphics g)
	{
		g.drawImage(GameLoop.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Collect all distinct Appearance objects from an M3G node tree (Meshes). */
	private static Vector collectAppearances(Group group)
	{
		Vector vec = new Vector();
		collectAppearancesInto(group, vec);
		return vec;
	}

	private static void collectAppearancesInto(Group node, Vector out)
	{
		int n = node.getChildCount();
		for (int i = 0; i < n; i++)
		{
			Node child = node.getChild(i);
			if (child instanceof Mesh)
			{
				Mesh mesh = (Mesh) child;
				int sc = mesh.getSubmeshCount();
				for (int s = 0; s < sc; s++)
				{
					Appearance app = mesh.getAppearance(s);
					boolean found = false;
					int vcount = out.size();
					for (int j = 0; j < vcount; j++)
					{
						// Appearances count as the same when their user IDs match, so the list
						// holds one entry per user ID.
						if (((Appearance) out.elementAt(j)).getUserID() == app.getUserID())
						{
							found = true;
							break;
						}
					}
					if (!found)
						out.addElement(app);
				}
			}
			else if (child instanceof Group)
			{
				collectAppearancesInto((Group) child, out);
			}
		}
	}

	private static Vector collectSpriteAppearances(Group group)
	{
		Vector vec = new Vector();
		collectSpriteAppearancesInto(group, vec);
		return vec;
	}

	/** Give the Sprite3Ds and Meshes of a node tree their own appearance copies, shared by user ID. */
	private static void collectSpriteAppearancesInto(Group node, Vector out)
	{
		int n = node.getChildCount();
		for (int i = 0; i < n; i++)
		{
			Node child = node.getChild(i);
			if (child instanceof Sprite3D)
			{
				Sprite3D sprite = (Sprite3D) child;
				Appearance app = sprite.getAppearance();
				boolean found = false;
				int vcount = out.size();
				for (int j = 0; j < vcount; j++)
				{
					Appearance oa = (Appearance) out.elementAt(j);
					if (oa.getUserID() == app.getUserID())
					{
						found = true;
						sprite.setAppearance(oa);
						break;
					}
				}
				if (!found)
				{
					Appearance novel = new Appearance();
					novel.setUserID(app.getUserID());
					novel.setMaterial(app.getMaterial());
					novel.setPolygonMode(app.getPolygonMode());
					novel.setCompositingMode(app.getCompositingMode());
					novel.setFog(app.getFog());
					novel.setTexture(0, app.getTexture(0));
					novel.setTexture(1, app.getTexture(1));
					sprite.setAppearance(novel);
					out.addElement(novel);
				}
			}
			if (child instanceof Mesh)
			{
				Mesh mesh = (Mesh) child;
				int sc = mesh.getSubmeshCount();
				for (int s = 0; s < sc; s++)
				{
					Appearance app = mesh.getAppearance(s);
					boolean found = false;
					int vcount = out.size();
					Appearance oa = null;
					for (int j = 0; j < vcount; j++)
					{
						oa = (Appearance) out.elementAt(j);
						if (oa.getUserID() == app.getUserID())
						{
							found = true;
							break;
						}
					}
					if (found)
					{
						mesh.setAppearance(s, oa);
					}
					else
					{
						Appearance novel = new Appearance();
						novel.setUserID(app.getUserID());
						novel.setMaterial(app.getMaterial());
						novel.setPolygonMode(app.getPolygonMode());
						novel.setCompositingMode(app.getCompositingMode());
						novel.setFog(app.getFog());
						novel.setTexture(0, app.getTexture(0));
						novel.setTexture(1, app.getTexture(1));
						mesh.setAppearance(s, novel);
						out.addElement(novel);
					}
				}
			}
			else if (child instanceof Group)
			{
				collectSpriteAppearancesInto((Group) child, out);
			}
		}
	}

	/** Set the layer of each appearance in the list (after its type entry), offset per appearance. */
	private static void applyDraculinLayers(int baseLayer, Vector vec)
	{
		int vcount = vec.size();
		for (int i = 1; i < vcount; i++)
		{
			((Appearance) vec.elementAt(i)).setLayer(baseLayer + draculinLayerOrder[i - 1]);
		}
	}

	private static void applyKeyLayers(int baseLayer, Vector vec)
	{
		int vcount = vec.size();
		for (int i = 1; i < vcount; i++)
		{
			((Appearance) vec.elementAt(i)).setLayer(baseLayer + keyLayerOrder[i - 1]);
		}
	}

	private static void applyGravestoneLayers(int baseLayer, Vector vec)
	{
		int vcount = vec.size();
		for (int i = 1; i < vcount; i++)
		{
			((Appearance) vec.elementAt(i)).setLayer(baseLayer + gravestoneLayerOrder[i - 1]);
		}
	}

	private static void applyBaseLayer(int baseLayer, Vector vec)
	{
		int vcount = vec.size();
		for (int i = 1; i < vcount; i++)
		{
			((Appearance) vec.elementAt(i)).setLayer(baseLayer);
		}
	}

	private static void applyIgorLayers(int baseLayer, Vector vec)
	{
		int vcount = vec.size();
		for (int i = 1; i < vcount; i++)
		{
			((Appearance) vec.elementAt(i)).setLayer(baseLayer + igorLayerOrder[i - 1]);
		}
	}

	public final void setDraculinVisible(boolean visible)
	{
		draculinGroup.setRenderingEnable(visible);
	}

	/** Advance Igor's animation within a phase; returns true when the phase has been completed. */
	public final boolean advanceIgor(int phase, int deltaMs)
	{
		boolean next = false;
		phaseElapsed += deltaMs;
		// Consumes every whole phase length that fits, so a large delta can pass a phase boundary
		// more than once; Igor is only animated while the phase is still running. phase must be 1
		// to 3, since phaseTimes[phase - 1] and phaseTimes[phase] are read.
		while (phaseElapsed + phaseTimes[phase - 1] >=  phaseTimes[phase])
		{
			phaseElapsed -= phaseTimes[phase] - phaseTimes[phase - 1];
			next = true;
		}
		if (!next)
			igorGroup.animate(phaseElapsed + phaseTimes[phase - 1]);
		return next;
	}

	public final void setFinished()
	{
		finished = true;
	}
}
