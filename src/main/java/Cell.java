/**
 * Holds one board cell's state and runs its timed changes. The type number decides the behaviour:
 * types 18, 20, 21 and 26 are movable and go back to value -1 on reset, type 19 flips the sign of
 * value, and 22 to 25 let through only certain directions. trigger, toggle, release and
 * startCountdown start a cell and hand it to Board.addPending. The caller then feeds frame deltas
 * into update until it returns false, and collectExpired reports a finished type 26 cell once.
 */
public final class Cell {
	public int type;
	public int shade;
	public int value;
	public int counter;
	public boolean usedUp;
	public boolean active;
	public boolean finished;
	public int piece;
	public Object ref;

	/**
	 * x and y are accepted but not stored; only shade and type are kept.
	 */
	public Cell(int x, int y, int shade, int type) {
		this.shade = shade;
		setType(type);
	}

	public void setType(int type) {
		this.type = type;
		this.value = -1;
		this.piece = -1;
		this.usedUp = false;
		this.active = false;
		this.counter = 0;
		this.finished = false;
	}

	public void reset() {
		this.usedUp = false;
		this.active = false;
		this.counter = 0;
		this.finished = false;
		// Movable types go back to value -1, and a negative type 19 value is made positive, which
		// undoes toggle's sign flip.
		if (this.type == 18 || this.type == 20 || this.type == 21 || this.type == 26)
			this.value = -1;
		else if ((this.type == 19) && (this.value < 0))
			this.value = (-this.value);
	}

	public boolean isMovable() {
		return (this.type == 18) || (this.type == 20) || (this.type == 21) || (this.type == 26);
	}

	public boolean isVisible() {
		// Only a type 18 cell with value 1 is hidden, and isFree treats that cell as empty.
		return (this.type != 18) || (this.value != 1);
	}

	public void markUsedUp() {
		this.usedUp = true;
	}

	public boolean isEmpty() {
		return this.type == 0;
	}

	public boolean isRaised() {
		return ((this.type == 26) && ((this.value != 1) || (this.active)));
	}

	public boolean acceptsPlayer(int direction) {
		if ((this.type == 20) || (this.type == 21)) {
			return this.value == 1;
		}
		if (this.type == 26) {
			return (this.value == 1) && (!this.active);
		}
		if (this.type == 27) {
			return false;
		}
		// Types 22 and 24 let through directions 0 and 2, and types 23 and 25 let through 1 and 3,
		// so type 23 with direction 2 is refused.
		if ((this.type >= 22) && (this.type <= 25)) {
			if (((direction == 0) || (direction == 2)) && ((this.type == 22) || (this.type == 24)))
				return true;
			return ((direction == 1) || (direction == 3)) && ((this.type == 23) || (this.type == 25));
		}
		if ((this.type == 0) || (this.type >= 17))
			return true;
		return false;
	}

	public boolean isFree() {
		if ((this.type == 20) || (this.type == 21)) {
			return this.value == 1;
		}
		if (this.type == 26) {
			return (this.value == 1) && (!this.active);
		}
		if ((this.type != 0) && (isVisible()))
			return false;
		return true;
	}

	public boolean acceptsRaised(int direction) {
		if (this.type == 16)
			return true;
		if ((this.type >= 22) && (this.type <= 25)) {
			if (((direction == 0) || (direction == 2)) && ((this.type == 22) || (this.type == 24)))
				return true;
			return ((direction == 1) || (direction == 3)) && ((this.type == 23) || (this.type == 25));
		}
		if (this.type == 27) {
			return true;
		}
		return false;
	}

	public boolean trigger(Board board, int elapsed) {
		// Only arms a 20 or 21 cell that is neither done nor running; elapsed seeds the counter,
		// so with elapsed 0 update needs 830 ms of deltas.
		if (((this.type == 20) || (this.type == 21)) && (this.value != 1) && (!this.active)) {
			this.active = true;
			this.counter = elapsed;
			board.addPending(this);
			return true;
		}
		return false;
	}

	public void toggle(Board board) {
		if (this.type == 19) {
			this.active = true;
			board.addPending(this);
			if (this.value > 0) {}
			this.value = (-this.value);
			this.counter = 0;
		}
	}

	public void release(Board board) {
		if (this.type == 26) {
			if (this.active) {
				this.value = (-this.value);
			} else {
				this.active = true;
				board.addPending(this);
			}
		}
	}

	public boolean startCountdown(Board board) {
		if ((this.type == 18) && (this.value != 1) && (!this.active)) {
			this.active = true;
			// Because the counter starts at 830, the first update sets value 1 and the next update
			// stops the cell.
			this.counter = 830;
			board.addPending(this);
			return true;
		}
		return false;
	}

	public boolean collectExpired() {
		if (this.type == 26) {
			boolean result = this.finished;
			this.finished = false;
			return result;
		}
		return false;
	}

	public boolean update(int delta) {
		if (this.active) {
			if (this.type == 26) {
				// The sign of value gives the direction: a positive value counts down toward 0 and
				// a negative one counts up toward 300, so calling release while the cell runs
				// turns it around midway.
				if (this.value > 0)
					this.counter -= delta;
				else if (this.value < 0)
					this.counter += delta;
				if ((this.counter > 300) || (this.counter < 0)) {
					this.active = false;
					this.finished = true;
					// Example: value -1, counter 290 and delta 20 give 310, so the cell stops at
					// value 1 with counter 300. Running below 0 stops it at value -1 with counter
					// 0.
					if (this.counter > 300) {
						this.value = 1;
						this.counter = 300;
					} else {
						this.value = -1;
						this.counter = 0;
					}
				}
			} else if (this.type == 19) {
				if (this.value != 0)
					this.counter += delta;
				if (this.counter > 0)
					this.active = false;
			} else if ((this.value == 1) || (this.value == 1)) {
				this.active = false;
			} else if (this.counter >= 830) {
				if ((this.type == 20) || (this.type == 21))
					this.value = 1;
				else if (this.type == 18)
					this.value = 1;
			} else {
				this.counter += delta;
			}
		}
		return this.active;
	}
}
