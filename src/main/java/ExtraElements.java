public final class ExtraElements {
	public static Class wClass;
	public static Class mClass;
	public static Class ayClass;
	/**
	 * These resolve once at class initialisation; a missing class fails with NoClassDefFoundError.
	 */
	public static Class[] classes = {ayClass == null ? (ayClass = loadClass("ArrowedItem")) : ayClass,
			mClass == null ? (mClass = loadClass("CodeEntry")) : mClass,
			wClass == null ? (wClass = loadClass("IconItem")) : wClass};

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
