/** The code page's text line; it is handed the running MIDlet when the page is built. */
public final class CodeEntry extends Label {
	public Event event;

	/**
	 * Only stores the reference; null is kept as given.
	 */
	public final void setEvent(Event event) {
		this.event = event;
	}
}
