public final class ExtraElements {
	/**
	 * Element classes for the tags from 100 on, in tag order.
	 */
	public static Class[] classes = {ArrowedItem.class, CodeEntry.class, IconItem.class};
}
