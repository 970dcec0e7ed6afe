/**
 * The saved progress and settings, kept in one record store: the chosen chapter and level, each
 * level's status (-1 locked, 0 open, 1 solved) and best result, score, tries, sound and tutorial
 * modes and the tips already shown.
 */
public final class GameState {
	/** Level pack name of each chapter. */
	private static final String[] levelNames = { "chapter0", "chapter1", "chapter2" };
	/**
	 * Indexed by sound mode 0 to 3; mode 3, set on a fresh save, is 100.
	 */
	private static final int[] volumes = { 0, 30, 60, 100 };
	// record ids
	private static final int CHAPTER = 1, LEVEL = 2, SCORE = 3, SOUND = 4, TUTORIAL = 5, TIPS = 6, TRIES = 7,
			STATUS = 8, COUNTS = 9;
	private static RecordStorage storage;
	private static int[] values = new int[8];
	private static int[] status;
	private static int[] counts;
	private static int[] firstLevel;

	public static void init() {
		// Prefix sums of pack sizes: sizes 3, 22 and 3 give 0, 3, 25, 28, so a level's global
		// index is firstLevel[chapter] + level.
		firstLevel = new int[levelNames.length + 1];
		for (int i = 0; i < levelNames.length; i++) {
			firstLevel[i + 1] = firstLevel[i] + Board.countRecords(levelNames[i]);
		}
		storage = new RecordStorage("save", false, true);
		// Index 0 of values is never used; record ids start at CHAPTER.
		for (int i = CHAPTER; i <= TRIES; i++) {
			values[i] = storage.readInt(i);
		}
		status = storage.readIntArray(STATUS);
		counts = storage.readIntArray(COUNTS);
		// A missing save, or one whose level count no longer matches the packs, is replaced as a
		// whole.
		if (counts == null || counts.length != getTotal()) {
			storage.reopen();
			reset();
			// reset keeps SOUND, so a fresh save has to set it here.
			values[SOUND] = 3;
			// Adds one record per id from CHAPTER to COUNTS, so save has records to write into.
			for (int i = CHAPTER; i <= COUNTS; i++) {
				storage.addInt(0);
			}
			save();
		}
	}

	/** A fresh save: only the first level is open. */
	private static void reset() {
		for (int i = CHAPTER; i <= TRIES; i++) {
			if (i != SOUND) {
				values[i] = 0;
			}
		}
		status = new int[getTotal()];
		counts = new int[getTotal()];
		for (int i = 0; i < status.length; i++) {
			// Only global level 0 starts open; every count starts at -1, never solved.
			status[i] = i == 0 ? 0 : -1;
			counts[i] = -1;
		}
	}

	private static void save() {
		for (int i = CHAPTER; i <= TRIES; i++) {
			storage.setInt(i, values[i]);
		}
		storage.writeIntArray(STATUS, status);
		storage.writeIntArray(COUNTS, counts);
	}

	private static void set(int id, int value) {
		// Scalar values are written through at once; status and counts reach storage only through
		// save.
		values[id] = value;
		storage.setInt(id, value);
	}

	public static void release() {
		if (storage != null) {
			storage.close();
			storage = null;
		}
	}

	public static String getLevelName(int chapter) {
		return levelNames[chapter];
	}

	public static int getLevelCount(int chapter) {
		return firstLevel[chapter + 1] - firstLevel[chapter];
	}

	public static int getTotal() {
		return firstLevel[levelNames.length];
	}

	public static int getChapter() {
		return values[CHAPTER];
	}

	public static void setChapter(int chapter) {
		set(CHAPTER, chapter);
	}

	public static int getLevel() {
		return values[LEVEL];
	}

	public static void setLevel(int level) {
		set(LEVEL, level);
	}

	/** The status of a level: -1 locked, 0 open, 1 solved. */
	public static int getStatus(int chapter, int level) {
		// There is no range check within the chapter, so a level past its chapter reads the next
		// chapter's entry.
		return status[firstLevel[chapter] + level];
	}

	public static boolean isLevelLocked() {
		return getStatus(getChapter(), getLevel()) == -1;
	}

	/** The fewest tries a level was solved in, -1 when never solved. */
	public static int getCount(int chapter, int level) {
		return counts[firstLevel[chapter] + level];
	}

	public static int getSolvedCount(int chapter) {
		int solved = 0;
		for (int i = firstLevel[chapter]; i < firstLevel[chapter + 1]; i++) {
			if (status[i] == 1) {
				solved++;
			}
		}
		return solved;
	}

	public static int getAchieved() {
		int solved = 0;
		for (int chapter = 0; chapter < levelNames.length; chapter++) {
			solved += getSolvedCount(chapter);
		}
		return solved;
	}

	public static int getScore() {
		return values[SCORE];
	}

	public static void setScore(int score) {
		set(SCORE, score);
	}

	public static int getSoundMode() {
		return values[SOUND];
	}

	public static void setSoundOption(int mode) {
		set(SOUND, mode);
	}

	public static int getVolume() {
		return volumes[values[SOUND]];
	}

	public static int getTutorialMode() {
		return values[TUTORIAL];
	}

	/** Mode 2 turns tips off; mode 1 shows every tip again once. */
	public static void setTutorialMode(int mode) {
		set(TUTORIAL, mode);
		if (mode == 1) {
			set(TIPS, 0);
		}
	}

	/** A tip shows once, unless tips are off; asking for it marks it shown. */
	public static boolean isTipAvailable(int id) {
		// Each id uses bit 1 << id of one int, so ids run from 0 to 31: id 3 is bit 8.
		if (getTutorialMode() == 2 || (values[TIPS] & (1 << id)) != 0) {
			return false;
		}
		set(TIPS, values[TIPS] | (1 << id));
		return true;
	}

	/** Tries at the current level since it was last solved. */
	public static int getTries() {
		return values[TRIES];
	}

	public static void addTry() {
		set(TRIES, values[TRIES] + 1);
	}

	public static void resetTries() {
		set(TRIES, 0);
	}

	/** Marks the current level solved with its best result and opens the level after it. */
	public static void commit() {
		int index = firstLevel[getChapter()] + getLevel();
		status[index] = 1;
		// A solve with fewer tries replaces the best; a solve with equal tries keeps it.
		if (counts[index] == -1 || getTries() < counts[index]) {
			counts[index] = getTries();
		}
		// Uses the global index, so solving a chapter's last level opens the next chapter's first;
		// open or solved levels are left as they are.
		if (index + 1 < status.length && status[index + 1] == -1) {
			status[index + 1] = 0;
		}
		save();
	}

	/** Points the state at the level after the current one. */
	public static void selectNextLevel() {
		int index = firstLevel[getChapter()] + getLevel() + 1;
		// At the last level of all, the state stays unchanged.
		if (index < getTotal()) {
			select(index);
		}
	}

	private static void select(int index) {
		int chapter = 0;
		// With starts 0, 3, 25, 28, index 5 gives chapter 1, level 2.
		while (index >= firstLevel[chapter + 1]) {
			chapter++;
		}
		setChapter(chapter);
		setLevel(index - firstLevel[chapter]);
	}

	/** After the first solve of level (1, 0) the second chapter opens. */
	public static void openSecondChapter() {
		// Saves only when chapter 2's first level was still locked.
		if (getStatus(2, 0) == -1) {
			status[firstLevel[2]] = 0;
			save();
		}
	}

	/** Points the state at the first open level that is not solved yet. */
	public static void prepareGame() {
		// With no open unsolved level, the current selection stays.
		for (int i = 0; i < status.length; i++) {
			if (status[i] == 0) {
				select(i);
				return;
			}
		}
	}

	/** Opens the first locked level of the current chapter. */
	public static void unlockLevel() {
		// Opens one level per call; if none is locked, nothing is saved.
		for (int i = firstLevel[getChapter()]; i < firstLevel[getChapter() + 1]; i++) {
			if (status[i] == -1) {
				status[i] = 0;
				save();
				return;
			}
		}
	}

	/** Opens every level. */
	public static void unlockAllLevels() {
		for (int i = 0; i < status.length; i++) {
			if (status[i] == -1) {
				status[i] = 0;
			}
		}
		save();
	}

	/** Starts a new game: progress is cleared, the sound mode kept. */
	public static void resetProgress() {
		// reset skips SOUND, so the sound mode survives.
		reset();
		save();
	}
}
