/**
 * A map unit that slides one cell per step in its direction (0 up, 1 right, 2 down, 3
 * left, -1 stopped). Offsets are 16.16 fixed point, and a fraction of 32768 (0.5) means centred on
 * a cell.
 */
public final class SlidingTile extends MapUnit {
   /**
    * This is false only after setStart(-1, -1, …).
    */
   public boolean onBoard;
   public boolean ignoresOncoming;
   /**
    * 0 is moving, 1 is set by the first tile to stop on a type 17 cell while the map is unlocked,
    * and 2 is set on failing at a raised cell. tryMove does nothing in state 2.
    */
   public byte state;
   public byte keyCount;
   public boolean failsAtRaised;
   /**
    * Ranges from 0 to 65536 (0 to 1.0 in 16.16). It rises while phase is 1 and falls while phase
    * is 0.
    */
   public int progress;
   public int phase;

   public SlidingTile(Board board, boolean ignoresOncoming, boolean failsAtRaised) {
      super(board);
      this.ignoresOncoming = ignoresOncoming;
      this.failsAtRaised = failsAtRaised;
      this.snapToOrigin();
   }

   public final void setStart(int x, int y, int direction) {
      super.placeAt(x, y, 0, direction);
      // Coordinates (-1, -1) mean the tile is placed nowhere, so not on the board.
      this.onBoard = x != -1 || y != -1;
      this.snapToOrigin();
   }

   private void togglePhase() {
      if(this.phase == 0) {
         this.phase = 1;
      } else {
         this.phase = 0;
      }

   }

   /**
    * Runs each time the tile enters a new cell. Type 19 toggles the cell and triggers its value,
    * type 18 can add a key, and types 22 to 25 may end the phase. Otherwise, in phase 0, an unused
    * arrow piece turns the tile. Arrows below 4 are used up after one use, while higher ones wrap
    * modulo 4 and stay reusable; for example piece 6 sets direction 2.
    */
   private void applyHit() {
      Cell cell = super.map.cellAt(super.posX, super.posY);
      int type;
      if((type = cell.type) == 19) {
         cell.toggle(super.map);
         super.map.triggerCell(cell.value);
      } else if(type == 18 && cell.startCountdown(super.map)) {
         // keyCount counts collected pickups, and one is spent each time a cell unlocks.
         ++this.keyCount;
      } else {
         int arrow;
         if(type >= 22 && type <= 25) {
            this.checkPhaseEnd(type);
         } else if((arrow = cell.piece) != -1 && this.phase == 0 && !cell.usedUp) {
            if(arrow < 4) {
               cell.markUsedUp();
            }

            arrow %= 4;
            if(super.direction != arrow) {
               super.direction = arrow;
            }
         }

      }
   }

   public final boolean moveStep(int speed) {
      return this.tryMove(speed, 0);
   }

   /**
    * Looks at the neighbour cell in the current direction, and does not move when that cell is off
    * the map (null). Returns whether a slide step ran. moveStep calls this with mode 0, which is
    * the only mode that applies the raised-cell failure.
    */
   public final boolean tryMove(int speed, int mode) {
      int dx = 0;
      int dy = 0;
      boolean moved = false;
      if(super.direction != -1 && this.state != 2) {
         switch(super.direction) {
         case 0:
            dx = 0;
            dy = -1;
            break;
         case 1:
            dx = 1;
            dy = 0;
            break;
         case 2:
            dx = 0;
            dy = 1;
            break;
         case 3:
            dx = -1;
            dy = 0;
         }

         Cell cell;
         if((cell = super.map.cellAt(super.posX + dx, super.posY + dy)) != null) {
            MapUnit blocker = super.map.findSpecial(super.posX + dx, super.posY + dy);
            int type;
            // A type 17 cell stops the tile in phase 0 even when the map is already locked. Only
            // the first tile to reach one gets state 1.
            if((type = cell.type) == 17 && this.phase == 0) {
               super.direction = -1;
               if(!super.map.locked) {
                  this.state = 1;
                  super.map.locked = true;
               }
            } else {
               this.checkPhaseStart(type);
            }

            // In phase 1 the tile passes anything except another sliding tile, or enters an empty
            // cell that accepts raised movement.
            if(this.phase == 1) {
               if(blocker != null) {
                  moved = !(blocker instanceof SlidingTile);
               } else if(cell.acceptsRaised(super.direction)) {
                  moved = true;
               }
            } else if(blocker != null) {
               // Pushing halves the speed for both units. Example: speed 6 pushes the blocker at 3
               // and slides at 3.
               if(blocker.canMoveTo(dx, dy)) {
                  speed /= 2;
                  blocker.tryMove(speed, dx, dy);
                  moved = true;
               } else {
                  moved = false;
               }
            } else if(this.failsAtRaised && mode == 0 && cell.isRaised()) {
               moved = false;
               this.state = 2;
            } else if(this.keyCount > 0 && cell.trigger(super.map, speed)) {
               --this.keyCount;
               moved = false;
            } else if(cell.acceptsPlayer(super.direction)) {
               moved = true;
               MapUnit ahead;
               // Stops two tiles from sliding into the same cell from opposite directions, whose
               // directions differ by 2.
               if((ahead = super.map.findSpecial(super.posX + dx * 2, super.posY + dy * 2)) instanceof SlidingTile && !this.ignoresOncoming && Math.abs(ahead.direction - super.direction) == 2) {
                  moved = false;
               }
            }

            if(moved) {
               this.slideStep(speed, dx, dy);
            }
         }
      }

      return moved;
   }

   /**
    * The phase starts when the tile moves along direction type - 22, for example right (1) into
    * type 23. checkPhaseEnd ends it when the tile travels opposite to that, so type 23 with
    * direction 3.
    */
   private void checkPhaseStart(int type) {
      if(type >= 22 && type <= 25 && this.phase == 0 && super.direction == type - 22) {
         this.togglePhase();
      }

   }

   private void checkPhaseEnd(int type) {
      if(type >= 22 && type <= 25 && this.phase == 1 && super.direction == (type - 22 + 2) % 4) {
         this.togglePhase();
      }

   }

   /**
    * Moving along one axis is allowed only while the tile is centred (fraction 32768) on the other
    * axis. Example: fracX 16384 at step 32768 gives target 49152, which passes the centre.
    * distance is 16384 and rest is 16384, so the tile translates one cell, adds 16384 to its
    * offset, applies the hit and spends the rest through moveStep.
    */
   public final void slideStep(int speed, int dx, int dy) {
      int target = 0;
      int start = 0;
      int fracX = FixedMath.absFractionPart(super.offsetX);
      int fracY = FixedMath.absFractionPart(this.offsetY);
      speed = MapUnit.toFixedStep(speed);
      if(fracY != 32768 && dx != 0) {
         dx = 0;
      }

      if(fracX != 32768 && dy != 0) {
         dy = 0;
      }

      if(dx != 0) {
         start = fracX;
         target = fracX + FixedMath.multiply(dx << 16, speed);
      } else if(dy != 0) {
         start = fracY;
         target = fracY + FixedMath.multiply(dy << 16, speed);
      }

      int distance;
      if(target >= 32768 && (start < 32768 || target >= 98304)) {
         // A start at or beyond the centre means the next centre is a full cell ahead. Example:
         // start 32768 gives distance 0, which becomes 65536.
         if((distance = 32768 - start) <= 0) {
            distance += 65536;
         }

         int rest = speed - distance;
         super.translate(dx, dy);
         // Crossing a cell counts as one full unit of progress, whatever the distance actually
         // covered.
         this.adjustProgress(65536);
         this.addOffset(FixedMath.multiply(dx << 16, distance), FixedMath.multiply(dy << 16, distance), 0);
         this.applyHit();
         if(rest > 0) {
            // The leftover is turned back into a speed and can recurse through tryMove across
            // several cells in one call.
            this.moveStep(MapUnit.fromFixedStep(rest));
         }
      } else if(target <= 32768 && (start > 32768 || target <= -32768)) {
         if((distance = start - 32768) <= 0) {
            distance += 65536;
         }

         int rest = speed - distance;
         super.translate(dx, dy);
         this.adjustProgress(65536);
         this.addOffset(FixedMath.multiply(dx << 16, distance), FixedMath.multiply(dy << 16, distance), 0);
         this.applyHit();
         if(rest > 0) {
            this.moveStep(MapUnit.fromFixedStep(rest));
         }
      } else {
         // No centre is crossed, so the tile just moves within its current cell.
         this.adjustProgress(speed);
         this.addOffset(FixedMath.multiply(dx << 16, speed), FixedMath.multiply(dy << 16, speed), 0);
      }

   }

   private void adjustProgress(int amount) {
      if(this.phase == 0 && this.progress != 0) {
         this.progress -= amount;
         if(this.progress < 0) {
            this.progress = 0;
         }
      } else if(this.phase == 1 && this.progress != 65536) {
         this.progress += amount;
         if(this.progress > 65536) {
            this.progress = 65536;
         }
      }

   }

   public final void snapToOrigin() {
      super.snapToOrigin();
      this.state = 0;
      this.keyCount = 0;
      this.phase = 0;
      this.progress = 0;
   }

   /**
    * Always refuses, so another unit pushing this tile is blocked, as in tryMove's blocker branch.
    */
   public final boolean canMoveTo(int dx, int dy) {
      return false;
   }
}
