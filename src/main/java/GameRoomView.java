/*
 * Draws a puzzle room on a 10-column by 11-row tile grid: the floor, the surrounding walls, wall
 * blocks, doors, pads, crosses, coffin and key images, arrow pieces, a main sprite, an optional
 * second sprite, and in mode 1 the selection and cursor overlays. loop loads every sheet in turn,
 * reports 22 progress steps through owner, and derives frame sizes from the sheet dimensions.
 * render hands off to drawLayer, which rebuilds the inherited back buffer only when the dir mode
 * differs from lastState, then blits it and draws the live parts on top. attach clears and
 * invalidates the buffer so the first frame on a new board is rebuilt. drawObjects visits cells
 * top to bottom and left to right, inserting each sprite at the cell it occupies so that lower
 * cells overlap it.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRoomView extends GameLoop {

    /**
     * Pixel position of grid cell (0,0); every placement in this class adds col * tileWidth and
     * row * tileHeight to it.
     */
    public static final short originX = FrameTables.roomOrigin[0];
    public static final short originY = FrameTables.roomOrigin[1];
    /**
     * Size of one grid cell in pixels, also the frame height inside tiles.png.
     */
    public static final short tileWidth = FrameTables.tileSize[0];
    public static final short tileHeight = FrameTables.tileSize[1];
    private Image tilesImage;
    private Image cursorImage;
    private Image selectedImage;
    private Image selectedBlockImage;
    private int selectedWidth;
    private int selectedHalfHeight;
    private int selectedBlockWidth;
    private int selectedBlockHalfHeight;
    private Image arrowsImage;
    private int arrowFrameWidth;
    private int arrowFrameHeight;
    private Image draculinImage;
    private int draculinFrameWidth;
    private int draculinFrameHeight;
    private Image igorImage;
    private Image roomTopImage;
    private Image roomBottomImage;
    private Image roomLeftImage;
    private Image roomRightImage;
    private Image wallsImage;
    private int wallsTileWidth;
    private int wallsTileHeight;
    private Image woodImage;
    private int woodTileWidth;
    private int woodTileHeight;
    private Image doorHorizontalImage;
    private int doorHorizontalFrameWidth;
    private int doorHorizontalFrameHeight;
    private Image doorVerticalImage;
    private int doorVerticalFrameWidth;
    private int doorVerticalFrameHeight;
    private Image padImage;
    private int padHalfWidth;
    private int padHeight;
    private Image coffinImage;
    private Image keyImage;
    private Image crossImage;
    private int crossWidth;
    private int crossHeight;
    /**
     * Mode (the dir passed to drawLayer) that the back buffer was last built for; invalidateBuffer
     * sets it to -1 so the next call with any non-negative mode rebuilds the buffer.
     */
    private int lastState;
    private Image whichWayImage;
    private Image whichWayArrowImage;

    static {
        int[] values = { 0, 5, 3, 6 };
    }

    public GameRoomView(GameContext context) {
        super(context);
    }

    /**
     * Puts the step number into owner value slot 1 (slot 0 holds the total set in loop), then
     * calls Util.pause. With no owner nothing is reported, but loop still loads every image.
     */
    private void reportProgress(int step) {
        if (owner != null) {
            owner.setValue(1, new Integer(step));
            Util.pause();
        }
    }

    /**
     * Must equal the highest step that loop passes to reportProgress, so that a progress display
     * reaches its end; change both together when assets are added.
     */
    public static int getLoadSteps() {
        return 22;
    }

    /**
     * Loads the images in a fixed order and numbers the steps 1 to 22. Frame sizes are computed
     * right after each sheet loads, and the draw methods read these fields, so drawing before loop
     * finishes would use null images and zero sizes. Event 2 goes to owner only after the last
     * image.
     */
    @Override
    public final void loop() {
        if (owner != null) {
            owner.setValue(0, new Integer(getLoadSteps()));
        }

        roomTopImage = (Image) ResourceLoader.load("roomtop.png", true);
        reportProgress(1);
        roomTopImage.getHeight();

        roomBottomImage = (Image) ResourceLoader.load("roombottom.png", true);
        reportProgress(2);
        roomRightImage = (Image) ResourceLoader.load("roomright.png", true);
        reportProgress(3);
        roomLeftImage = (Image) ResourceLoader.load("roomleft.png", true);
        reportProgress(4);
        tilesImage = (Image) ResourceLoader.load("tiles.png", true);
        reportProgress(5);

        wallsImage = (Image) ResourceLoader.load("walls.png", true);
        reportProgress(6);
        wallsTileWidth = wallsImage.getWidth();
        // walls.png is a vertical strip of 15 frames, one for each cell type from 1 to 15 in
        // drawObjects; type k uses frame k - 1.
        wallsTileHeight = wallsImage.getHeight() / 15;

        woodImage = (Image) ResourceLoader.load("wood.png", true);
        reportProgress(7);
        woodTileWidth = woodImage.getWidth();
        // wood.png stacks 6 frames: frames 0-3 for cell types 22-25, frame 4 for type 16 and frame
        // 5 for board specials.
        woodTileHeight = woodImage.getHeight() / 6;

        // Steps 8 and 9 load nothing but are still reported, so the step numbers keep matching
        // getLoadSteps.
        reportProgress(8);
        reportProgress(9);

        cursorImage = (Image) ResourceLoader.load("cursor.png", true);
        reportProgress(10);
        cursorImage.getWidth();
        cursorImage.getHeight();

        selectedImage = (Image) ResourceLoader.load("selected.png", true);
        reportProgress(11);
        selectedWidth = selectedImage.getWidth();
        // selected.png holds 2 frames stacked vertically, chosen by selection.frame.
        selectedHalfHeight = selectedImage.getHeight() / 2;

        selectedBlockImage = (Image) ResourceLoader.load("selected_block.png", true);
        reportProgress(12);
        selectedBlockWidth = selectedBlockImage.getWidth();
        // selected_block.png uses the same two-frame layout as selected.png, chosen by
        // selection.frame.
        selectedBlockHalfHeight = selectedBlockImage.getHeight() / 2;

        arrowsImage = (Image) ResourceLoader.load("arrows.png", true);
        reportProgress(13);
        // arrows.png is a horizontal strip of 8 frames. cell.piece indexes it directly, and
        // drawArrows adds side * 4, so frames 4-7 belong to the second side.
        arrowFrameWidth = arrowsImage.getWidth() / 8;
        arrowFrameHeight = arrowsImage.getHeight();

        draculinImage = (Image) ResourceLoader.load("draculin.png", true);
        reportProgress(14);
        draculinFrameWidth = draculinImage.getWidth();
        // Four frames are stacked vertically, one per direction value. drawOpponent cuts igor.png
        // with these same sizes, so both sheets need the same layout.
        draculinFrameHeight = draculinImage.getHeight() / 4;

        // Another empty step, kept so the numbering stays at 22.
        reportProgress(15);

        igorImage = (Image) ResourceLoader.load("igor.png", true);
        reportProgress(16);

        doorHorizontalImage = (Image) ResourceLoader.load("door_horizontal.png", true);
        reportProgress(17);
        // Five door frames side by side; drawHorizontalDoor picks one from the cell counter.
        doorHorizontalFrameWidth = doorHorizontalImage.getWidth() / 5;
        doorHorizontalFrameHeight = doorHorizontalImage.getHeight();

        doorVerticalImage = (Image) ResourceLoader.load("door_vertical.png", true);
        reportProgress(18);
        doorVerticalFrameWidth = doorVerticalImage.getWidth() / 5;
        doorVerticalFrameHeight = doorVerticalImage.getHeight();

        padImage = (Image) ResourceLoader.load("pad.png", true);
        reportProgress(19);
        // Half the width because pad.png holds two frames side by side.
        padHalfWidth = padImage.getWidth() / 2;
        padHeight = padImage.getHeight();

        coffinImage = (Image) ResourceLoader.load("coffin.png", true);
        reportProgress(20);
        coffinImage.getWidth();
        coffinImage.getHeight();

        keyImage = (Image) ResourceLoader.load("key.png", true);
        reportProgress(21);

        crossImage = (Image) ResourceLoader.load("cross.png", true);
        reportProgress(22);
        crossWidth = crossImage.getWidth();
        crossHeight = crossImage.getHeight();

        if (owner != null) {
            owner.sendEvent(2, null);
        }
    }

    @Override
    public final int update(int elapsed, int state) {
        return 80;
    }

    /**
     * Call this when content held in the back buffer changes while the mode stays the same,
     * otherwise the old frame keeps being blitted.
     */
    public final void invalidateBuffer() {
        lastState = -1;
    }


    /**
     * Stores the board, cursor and selection through GameLoop, then clears and invalidates the
     * buffer so the first render on the new board rebuilds every cached layer.
     */
    public final void attach(Board stage, MapUnit cursor, Sprite selection) {
        super.attach(stage, cursor, selection);
        onReset();
    }

    /**
     * Drops the lazily loaded indicator images, so drawWhichWay loads them again the next time it
     * is used.
     */
    public final void detach() {
        whichWayImage = null;
        whichWayArrowImage = null;
        super.detach();
    }

    /**
     * Draws nothing unless dir is 1. Then, for each of the two sides and each of the 4 arrow
     * kinds, it draws as many icons as the board counts. Each icon goes one slot further right at
     * y = -2, with slots spaced by arrowFrameWidth. For example, 2 of kind 0 on side 0 and 1 of
     * kind 3 on side 1 fill slots 0 and 1 with frame 0 and slot 2 with frame 7 (3 + 4).
     */
    private void drawArrows(Graphics g, int dir) {
        if (dir == 1) {
            int row = 0;

            for (int side = 0; side <= 1; ++side) {
                for (byte arrow = 0; arrow < 4; ++arrow) {
                    int count = stage.getCount(side == 1, arrow);
                    int sx = arrow * arrowFrameWidth;
                    int offset = side * 4 * arrowFrameWidth;

                    for (int i = 0; i < count; ++i) {
                        Util.drawImageRegion(
                            g, arrowsImage, sx + offset, 0,
                            arrowFrameWidth, arrowFrameHeight,
                            0, row * arrowFrameWidth,
                            -2, Graphics.TOP | Graphics.LEFT
                        );
                        ++row;
                    }
                }
            }
        }
    }

    @Override
    public final void onReset() {
        // Clears the back buffer to the background colour over the full 240x320 screen. Invalidating
        // the buffer then forces the next frame to redraw the room.
        bufferGraphics.setColor(0x173040);
        bufferGraphics.fillRect(0, 0, 240, 320);
        invalidateBuffer();
    }

    @Override
    public final void render(Graphics g, int dir) {
        drawLayer(g, dir);
    }

    /**
     * Draws 12 images starting one tile left of the grid, covering the 10 columns plus one tile on
     * each side, with their bottoms on the grid's top edge.
     */
    private void drawTopWall(Graphics g) {
        int x = originX - tileWidth;

        for (int i = 0; i < 12; ++i) {
            g.drawImage(roomTopImage, x, originY, Graphics.BOTTOM | Graphics.LEFT);
            x += tileWidth;
        }
    }

    /**
     * Covers the same 12-tile horizontal span as drawTopWall.
     */
    private void drawBottomWall(Graphics g) {
        int x = originX - tileWidth;

        for (int i = 0; i < 12; ++i) {
            // The wall sits below the grid, as the top wall sits above it: its bottom is the last
            // pixel line of the row under row 10, where the side walls end.
            g.drawImage(roomBottomImage, x, originY + 11 * tileHeight + (tileHeight - 1), Graphics.BOTTOM | Graphics.LEFT);
            x += tileWidth;
        }
    }

    /**
     * Draws 11 images, one per row, with their right edges on the grid's left edge. y already
     * includes originY and originY is added again in the draw, so the first bottom sits at 2 *
     * originY - 14 and each later one a tile lower. For example, if originY were 30 and tileHeight
     * 20, the bottoms would fall at 46, 66 and so on.
     */
    private void drawLeftWall(Graphics g) {
        int y = originY - 14;

        for (int i = 0; i < 11; ++i) {
            g.drawImage(roomLeftImage, originX, originY + y, Graphics.BOTTOM | Graphics.RIGHT);
            y += tileHeight;
        }
    }

    /**
     * Same vertical placement as drawLeftWall, with the left edges on the grid's right edge after
     * column 9.
     */
    private void drawRightWall(Graphics g) {
        int y = originY - 14;

        for (int i = 0; i < 11; ++i) {
            g.drawImage(roomRightImage, originX + 10 * tileWidth, originY + y, Graphics.BOTTOM | Graphics.LEFT);
            y += tileHeight;
        }
    }

    /**
     * In mode 3 only the floor, top wall and right wall are cached. Arrow markers, objects, left
     * wall and bottom wall are drawn onto g every frame, so sprite movement shows up at once. In
     * the other modes the whole scene is cached, so the blitted frame shows sprites and objects as
     * they were when the buffer was last rebuilt.
     */
    private void drawLayer(Graphics g, int dir) {
        // The back buffer is only rebuilt when the mode changes
        if (dir == 3) {
            if (lastState != dir) {
                drawFloor(bufferGraphics);
                drawTopWall(bufferGraphics);
                drawRightWall(bufferGraphics);
                drawArrows(bufferGraphics, dir);
            }

            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawArrowMarkers(g);
            drawObjects(g);
            // The left and bottom walls come after the objects so that they overlap sprites
            // standing beside them.
            drawLeftWall(g);
            drawBottomWall(g);
        } else {
            if (lastState != dir) {
                drawFloor(bufferGraphics);
                drawTopWall(bufferGraphics);
                drawRightWall(bufferGraphics);
                drawLeftWall(bufferGraphics);
                drawArrowMarkers(bufferGraphics);
                drawObjects(bufferGraphics);
                drawBottomWall(bufferGraphics);
                drawArrows(bufferGraphics, dir);
            }

            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // Recording the mode here means the buffer is rebuilt only on the first frame after a mode
        // change. Call invalidateBuffer to force a rebuild when the stage changes within the same mode.
        lastState = dir;

        // Mode 1 overlays are drawn straight onto g after the blit, so they follow the selection
        // and cursor every frame without a buffer rebuild.
        if (dir == 1) {
            int cellX = selection.posX;
            int cellY = selection.posY;
            // The board's answer chooses the overlay: selected.png when true, selected_block.png
            // when false. The grid bounds are checked separately below.
            boolean inBounds = stage.isFree(cellX, cellY);

            // Grid bounds are 10 columns by 11 rows. The selection is skipped if the selection cell
            // lies outside them.
            if (cellX >= 0 && cellX < 10 && cellY >= 0 && cellY < 11) {
                if (inBounds) {
                    // Anchoring the bottom-left at the cell's last pixel row lines up the frame
                    // bottom with the cell bottom, so a frame taller than a tile reaches upward.
                    Util.drawImageRegion(
                        g, selectedImage,
                        0, selection.frame * selectedHalfHeight,
                        selectedWidth, selectedHalfHeight,
                        0, originX + cellX * tileWidth,
                        originY + cellY * tileHeight + (tileHeight - 1), Graphics.BOTTOM | Graphics.LEFT
                    );

                    Cell cell = stage.cellAt(cellX, cellY);
                    int arrowIndex;
                    // When a free cell holds a piece, its arrow is drawn again above the selection
                    // frame, 1 px left and 2 px up, the same offset drawArrowMarkers uses.
                    if ((arrowIndex = cell.piece) != -1) {
                        Util.drawImageRegion(
                            g, arrowsImage,
                            arrowIndex * arrowFrameWidth, 0,
                            arrowFrameWidth, arrowFrameHeight,
                            0, originX + cellX * tileWidth - 1,
                            originY + cellY * tileHeight - 2, Graphics.TOP | Graphics.LEFT
                        );
                    }
                } else {
                    Util.drawImageRegion(
                        g, selectedBlockImage,
                        0, selection.frame * selectedBlockHalfHeight,
                        selectedBlockWidth, selectedBlockHalfHeight,
                        0, originX + cellX * tileWidth,
                        originY + cellY * tileHeight + (tileHeight - 1), Graphics.BOTTOM | Graphics.LEFT
                    );
                }
            }

            // 16.16 fixed-point cell position scaled to pixels
            int cursorX = FixedMath.multiply(cursor.offsetX, tileWidth << 16) >> 16;
            int cursorY = FixedMath.multiply(cursor.offsetY, tileHeight << 16) >> 16;

            // The cursor is drawn only while its pixel offset lies inside the 10x11 grid. For
            // example, offsetX of 2.5 cells (0x28000) with a 16 px tile gives 40, which is drawn;
            // a negative offset hides it.
            if (cursorX >= 0 && cursorX < 10 * tileWidth && cursorY >= 0 && cursorY < 11 * tileHeight) {
                g.drawImage(cursorImage, originX + cursorX, originY + cursorY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws only while mainLayer.state is 0, and direction picks the frame row. For example, an
     * offset of (3.5, 4.5) cells gives x = 3 tiles plus half a tile, the centre of column 3, and a
     * top edge at originY + 3 tiles. progress is multiplied by 5.0 in 16.16, so a progress of 1.0
     * (65536) lifts the sprite 5 px.
     */
    private void drawPlayer(Graphics g) {
        if (mainLayer.state == 0) {
            // Subtracting 0.5 tile in x and 1 tile in y before scaling gives the sprite's anchor
            // cell in pixels. The anchor HCENTER|TOP then centres the sprite in the
            // tile.
            int currentX = FixedMath.multiply(mainLayer.offsetX - 32768, tileWidth << 16) >> 16;
            int currentY = FixedMath.multiply(mainLayer.offsetY - 65536, tileHeight << 16) >> 16;
            int arcHeight = FixedMath.multiply(mainLayer.progress, 327680) >> 16;

            Util.drawImageRegion(
                g, draculinImage,
                0, mainLayer.direction * draculinFrameHeight,
                draculinFrameWidth, draculinFrameHeight,
                0, originX + currentX + tileWidth / 2,
                originY + currentY - tileHeight / 2 - arcHeight, Graphics.TOP | Graphics.HCENTER
            );
        }
    }

    /**
     * Same placement and arc as drawPlayer, using overlayLayer and igor.png cut with the draculin
     * frame sizes.
     */
    private void drawOpponent(Graphics g) {
        if (super.overlayLayer.state == 0) {
            int currentX = FixedMath.multiply(super.overlayLayer.offsetX - 32768, tileWidth << 16) >> 16;
            int currentY = FixedMath.multiply(super.overlayLayer.offsetY - 65536, tileHeight << 16) >> 16;
            int arcHeight = FixedMath.multiply(super.overlayLayer.progress, 327680) >> 16;

            Util.drawImageRegion(
                g, igorImage,
                0, super.overlayLayer.direction * draculinFrameHeight,
                draculinFrameWidth, draculinFrameHeight,
                0, originX + currentX + tileWidth / 2,
                originY + currentY - tileHeight / 2 - arcHeight, Graphics.TOP | Graphics.HCENTER
            );
        }
    }

    /**
     * A sprite's cell is the floor of its offset minus half a cell. For example, x offsets from
     * 3.5 up to just under 4.5 all map to column 3. Each cell is drawn after the cells above it
     * and to its left, so each sprite is drawn when its cell or a neighbour is reached, and the
     * content of later cells overlaps it.
     */
    private void drawObjects(Graphics g) {
        // 16.16 fixed-point positions to cell coordinates
        int playerX = mainLayer.offsetX - 32768 >> 16;
        int playerY = mainLayer.offsetY - 32768 >> 16;
        boolean playerDrawn = false;
        int opponentX = super.overlayLayer.offsetX - 32768 >> 16;
        int opponentY = super.overlayLayer.offsetY - 32768 >> 16;
        boolean opponentDrawn = false;
        // A direction of -1 marks the opponent as absent, so every opponent branch is guarded
        // by this flag.
        boolean hasOpponent = super.overlayLayer.direction != -1;

        for (int row = 0; row < 11; ++row) {
            for (int col = 0; col < 10; ++col) {
                int specialIndex;
                MapUnit entity = null;

                // A board special on this cell replaces the cell's own drawing; only the first
                // special found at this cell is used.
                if ((specialIndex = findEntityIndex(col, row)) != -1) {
                    entity = (MapUnit) stage.specials.elementAt(specialIndex);
                }

                // SlidingTile specials go to the else branch and are drawn from the cell data like
                // an ordinary cell.
                if (entity != null && !(entity instanceof SlidingTile)) {
                    // A sprite standing on the special's cell is drawn first so the special's
                    // image covers it; the drawn flags stop these first-match branches from
                    // drawing the same sprite again on later cells.
                    if (!playerDrawn && playerX == col && playerY == row) {
                        drawPlayer(g);
                        playerDrawn = true;
                    } else if (hasOpponent && !opponentDrawn && opponentX == col && opponentY == row) {
                        drawOpponent(g);
                        opponentDrawn = true;
                    }

                    if (!(entity instanceof SlidingTile)) {
                        // Entity positions are converted from 16.16 to pixels. The anchor
                        // BOTTOM|RIGHT places the sprite at the bottom-right corner of its cell.
                        int entityX = FixedMath.multiply(entity.offsetX - 32768, tileWidth << 16) >> 16;
                        int entityY = FixedMath.multiply(entity.offsetY - 32768, tileHeight << 16) >> 16;
                        Util.drawImageRegion(
                            g, woodImage,
                            0, 5 * woodTileHeight,
                            woodTileWidth, woodTileHeight,
                            0, originX + entityX + tileWidth,
                            originY + entityY + tileHeight, Graphics.BOTTOM | Graphics.RIGHT
                        );
                    }

                    // A sprite in mid-jump (progress above zero) from the cell directly above is
                    // drawn again after the special, so its raised image stays on top.
                    if (mainLayer.progress > 0 && playerX == col && playerY == row - 1) {
                        drawPlayer(g);
                    } else if (hasOpponent && super.overlayLayer.progress > 0 && opponentX == col && opponentY == row - 1) {
                        drawOpponent(g);
                    }
                } else {
                    // Walls and objects are drawn only where the cell holds no piece and its type
                    // is not 0; arrow pieces are drawn separately by drawArrowMarkers.
                    Cell cell = stage.cellAt(col, row);
                    int cellIndex = cell.piece;
                    boolean isOccupied = false;
                    int kind;
                    if (cellIndex == -1 && (kind = cell.type) != 0) {
                        // Types 1-15 take wall frames k - 1, type 16 takes wood frame 4 and types
                        // 22-25 take wood frames 0-3 (type 24 uses frame 2). These are drawn
                        // whether or not the cell is visible; the remaining types are drawn only
                        // while it is.
                        if (kind < 16) {
                            Util.drawImageRegion(
                                g, wallsImage,
                                0, (kind - 1) * wallsTileHeight,
                                wallsTileWidth, wallsTileHeight,
                                0, originX + col * tileWidth + tileWidth,
                                originY + row * tileHeight + tileHeight, Graphics.BOTTOM | Graphics.RIGHT
                            );
                        } else if (kind == 16) {
                            Util.drawImageRegion(
                                g, woodImage,
                                0, 4 * woodTileHeight,
                                woodTileWidth, woodTileHeight,
                                0, originX + col * tileWidth + tileWidth,
                                originY + row * tileHeight + tileHeight, Graphics.BOTTOM | Graphics.RIGHT
                            );
                        } else if (kind >= 22 && kind <= 25) {
                            Util.drawImageRegion(
                                g, woodImage,
                                0, (kind - 22) * woodTileHeight,
                                woodTileWidth, woodTileHeight,
                                0, originX + col * tileWidth + tileWidth,
                                originY + row * tileHeight + tileHeight, Graphics.BOTTOM | Graphics.RIGHT
                            );
                        } else if (cell.isVisible()) {
                            if (kind == 21) {
                                drawHorizontalDoor(g, col, row, cell.counter);
                            } else if (kind == 20) {
                                drawVerticalDoor(g, col, row, cell.counter);
                            } else if (kind == 19) {
                                drawPad(g, col, row, cell.value < 0);
                            } else if (kind == 26) {
                                drawCross(g, col, row, cell.counter);
                            } else if (kind == 17) {
                                drawImageAt(g, coffinImage, col, row);
                            } else if (kind == 18) {
                                drawImageAt(g, keyImage, col, row);
                            }

                            // Marks a drawn visible object that may overlap a sprite standing to
                            // its left or above it, so the branches below redraw that sprite on
                            // top.
                            isOccupied = true;
                        }
                    }

                    // A moving sprite (progress above zero) is matched one column further right,
                    // so it is drawn after the tile it is moving beside. For example, a player in
                    // column 2 is drawn while column 3 is visited.
                    int playerColOffset = mainLayer.progress > 0 ? col - 1 : col;
                    int opponentColOffset = super.overlayLayer.progress > 0 ? col - 1 : col;
                    // Only one branch of this chain runs per cell, so when both sprites qualify at
                    // the same cell the player takes precedence.
                    if (!playerDrawn && playerX == playerColOffset && playerY == row) {
                        drawPlayer(g);
                        playerDrawn = true;
                    } else if (hasOpponent && !opponentDrawn && opponentX == opponentColOffset && opponentY == row) {
                        drawOpponent(g);
                        opponentDrawn = true;
                    } else if (isOccupied && (playerX == col - 1 && playerY == row || playerX == col && playerY == row - 1)) {
                        drawPlayer(g);
                    } else if (hasOpponent && isOccupied && (opponentX == col - 1 && opponentY == row || opponentX == col && opponentY == row - 1)) {
                        drawOpponent(g);
                    } else if (mainLayer.progress > 0 && playerX == col && playerY == row - 1) {
                        drawPlayer(g);
                    } else if (hasOpponent && super.overlayLayer.progress > 0 && opponentX == col && opponentY == row - 1) {
                        drawOpponent(g);
                    }
                }
            }
        }
    }

    /**
     * Fills every grid cell from tiles.png with the frame chosen by cell.shade; shade 2, for
     * example, reads from source y = 2 * tileHeight. Top-left anchoring lays the tiles edge to
     * edge.
     */
    private void drawFloor(Graphics g) {
        for (int row = 0; row < 11; ++row) {
            for (int col = 0; col < 10; ++col) {
                Cell cell = stage.cellAt(col, row);
                Util.drawImageRegion(
                    g, tilesImage,
                    0, cell.shade * tileHeight,
                    tileWidth, tileHeight,
                    0, originX + col * tileWidth,
                    originY + row * tileHeight, Graphics.TOP | Graphics.LEFT
                );
            }
        }
    }

    /**
     * Draws an arrow for each visible cell that holds a piece and is not usedUp, using frame
     * cell.piece, 1 px left and 2 px above the cell's corner.
     */
    private void drawArrowMarkers(Graphics g) {
        for (int row = 0; row < 11; ++row) {
            for (int col = 0; col < 10; ++col) {
                Cell cell = stage.cellAt(col, row);
                int arrowIndex;
                if (cell.isVisible() && (arrowIndex = cell.piece) != -1 && !cell.usedUp) {
                    Util.drawImageRegion(
                        g, arrowsImage,
                        arrowIndex * arrowFrameWidth, 0,
                        arrowFrameWidth, arrowFrameHeight,
                        0, originX + col * tileWidth - 1,
                        originY + row * tileHeight - 2, Graphics.TOP | Graphics.LEFT
                    );
                }
            }
        }
    }

    /**
     * Linear search of stage.specials for the first entity whose cell, computed as in drawObjects,
     * matches. It returns that element's vector index, or -1 when nothing matches or the vector is
     * empty. For example, offsets (4.5, 2.5) match col 4, row 2.
     */
    private int findEntityIndex(int targetCol, int targetRow) {
        boolean found = false;
        Vector specials = stage.specials;
        Enumeration enumeration = specials.elements();
        int index = 0;

        while (!found && enumeration.hasMoreElements()) {
            MapUnit entity = (MapUnit) enumeration.nextElement();

            // The arithmetic shift floors negative values, so an offset of 0.25 gives -1, a cell
            // that no grid loop visits.
            int col = entity.offsetX - 32768 >> 16;
            int row = entity.offsetY - 32768 >> 16;
            if (col == targetCol && row == targetRow) {
                found = true;
            } else {
                ++index;
            }
        }

        return found ? index : -1;
    }

    /**
     * The frame is 4 * timer / 415, capped at 4: counters 0-103 give frame 0, 104-207 frame 1,
     * 208-311 frame 2, 312-414 frame 3, and 415 or more frame 4. The door is drawn 6 px right of
     * and 5 px below the cell's bottom-right corner, so it overhangs the cell.
     */
    private void drawHorizontalDoor(Graphics g, int col, int row, int timer) {
        int frameIndex;
        if ((frameIndex = 4 * timer / 415) > 4) {
            frameIndex = 4;
        }

        Util.drawImageRegion(
            g, doorHorizontalImage,
            frameIndex * doorHorizontalFrameWidth, 0,
            doorHorizontalFrameWidth, doorHorizontalFrameHeight,
            0, originX + col * tileWidth + tileWidth + 6,
            originY + row * tileHeight + tileHeight + 5, Graphics.BOTTOM | Graphics.RIGHT
        );
    }

    /**
     * Same frame timing and placement as drawHorizontalDoor, using the vertical door sheet.
     */
    private void drawVerticalDoor(Graphics g, int col, int row, int timer) {
        int frame;
        if ((frame = 4 * timer / 415) > 4) {
            frame = 4;
        }

        Util.drawImageRegion(
            g, doorVerticalImage,
            frame * doorVerticalFrameWidth, 0,
            doorVerticalFrameWidth, doorVerticalFrameHeight,
            0, originX + col * tileWidth + tileWidth + 6,
            originY + row * tileHeight + tileHeight + 5, Graphics.BOTTOM | Graphics.RIGHT
        );
    }

    /**
     * A positive counter crops rows off the bottom of the cross while its bottom stays on the cell
     * bottom. For example, with crossHeight 30 and timer 100, height is 10 and the top 20 rows are
     * drawn; from 300 on nothing is drawn. A counter of 0 or less draws the whole image.
     */
    private void drawCross(Graphics g, int col, int row, int timer) {
        if (timer > 0) {
            int height;
            if ((height = crossHeight * timer / 300) < crossHeight) {
                Util.drawImageRegion(
                    g, crossImage,
                    0, 0,
                    crossWidth, crossHeight - height,
                    0, originX + col * tileWidth + tileWidth,
                    originY + row * tileHeight + tileHeight, Graphics.BOTTOM | Graphics.RIGHT
                );
            }
        } else {
            drawImageAt(g, crossImage, col, row);
        }
    }

    private void drawPad(Graphics g, int col, int row, boolean once) {
        // pad.png holds two frames side by side: the left frame is used when value >= 0 and the
        // right one once a toggle has made it negative.
        int frameType = once ? 1 : 0;

        Util.drawImageRegion(
            g, padImage,
            padHalfWidth * frameType, 0,
            padHalfWidth, padHeight,
            0, originX + col * tileWidth + tileWidth,
            originY + row * tileHeight + tileHeight, Graphics.BOTTOM | Graphics.RIGHT
        );
    }

    /**
     * Aligns the image's bottom-right with the cell's bottom-right, so larger images spread up and
     * left over cells already painted earlier in drawObjects' order.
     */
    private static void drawImageAt(Graphics g, Image image, int col, int row) {
        g.drawImage(image, originX + col * tileWidth + tileWidth, originY + row * tileHeight + tileHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * The two indicator images are loaded lazily on first use and released in detach. The draw is
     * anchored at the tile centre (HCENTER|VCENTER), shifted 2 px right.
     */
    public final void drawWhichWay(Graphics g, int x, int y, boolean highlight) {
        if (highlight) {
            if (whichWayArrowImage == null) {
                whichWayArrowImage = (Image) ResourceLoader.load("whichway_arrow.png", true);
            }
        } else if (whichWayImage == null) {
            whichWayImage = (Image) ResourceLoader.load("whichway.png", true);
        }

        // x and y are grid cells, not pixels. For example, x = 2 centres the image at originX +
        // 2.5 tiles + 2 px.
        Image image = highlight ? whichWayArrowImage : whichWayImage;
        g.drawImage(image, originX + x * tileWidth + tileWidth / 2 + 2, originY + y * tileHeight + tileHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
}
