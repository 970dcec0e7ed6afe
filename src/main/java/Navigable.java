/** An element whose selection the arrow keys move; each method returns the position in percent. */
public interface Navigable {
	int advanceVertical();

	int retreatVertical();

	int advanceHorizontal();

	int retreatHorizontal();
}
