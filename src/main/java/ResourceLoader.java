/*
 * Loads resources by file name and keeps them in one shared cache, with the extension choosing the
 * loader: .m3g scenes, .png images, and .mid or .wav files wrapped in MusicTrack. Loads are
 * synchronized, and evict removes an entry so the next load reads the file again.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;

public final class ResourceLoader {
	private static final String[] extensions = {".m3g", ".png", ".mid", ".wav"};

	public static Hashtable cache = new Hashtable(30);

    /**
     * Resources are looked up through this class's getResourceAsStream.
     */
    private static Class resourceClass = new Integer(0).getClass();

	public static InputStream openStream(String fileName) {
		return resourceClass.getResourceAsStream(fileName);
	}

	public static synchronized Object load(String fileName) {
		return load(fileName, false);
	}

	private static int extensionIndex(String fileName) {
		boolean found = false;
		int i = 0;
		// Checks the extensions in list order, so a.png returns 1 and a name with no listed
		// extension returns -1.
		do {
			if (fileName.endsWith(extensions[i]))
				found = true;
			else
				i++;
		} while ((!found) && (i < extensions.length));
		if (found) {
			return i;
		} else
			return -1;
	}

	public static synchronized Object load(String fileName,
                                                   boolean skipCache) {
		// A null name returns null without touching the cache.
		if ((fileName == null) || (fileName == "")) {
			return null;
		}
		Object result = null;
		int type = extensionIndex(fileName);
		// Unknown extensions yield null and are never cached; skipCache true skips caching, so
		// each call loads again.
		if ((result =  cache.get(fileName)) == null) {
			switch (type) {
				case 0:
					result = loadModel(fileName);
					break;
				case 1:
					result = loadImage(fileName);
					break;
				case 2:
					result = loadMusic(fileName);
					break;
				case 3:
					result = loadSound(fileName);
			}
			if ((result != null) && (!skipCache)) {
				cache.put(fileName,result);
			}
		}
		return result;
	}


	private static Image loadImage(String fileName) {
		Image image = null;
		try {
			// Images and M3G files are looked up with a leading slash.
			image = Image.createImage(new StringBuffer().append("/")
					.append(fileName).toString());
		} catch (IOException ex) {
			image = null;
			ex.printStackTrace();
		}
		return image;
	}

	private static MusicTrack loadMusic(String fileName) {
		// Music and sound differ only in the number passed to MusicTrack.
		return new MusicTrack(fileName, 1);
	}

	private static MusicTrack loadSound(String fileName) {
		return new MusicTrack(fileName, 0);
	}

	private static Object3D loadModel(String fileName) {
		return loadM3g(fileName, 0);
	}
	private static Object3D loadM3g(String fileName, int position) {
		Object3D[] objects = null;
		String name = new StringBuffer().append("/").append(fileName)
				.toString();
		try {
			objects = Loader.load(name);
		} catch (IOException ex) {
			ex.printStackTrace();
			// A failure returns null, which is not cached.
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		// Only the object at the given position is kept, and loadModel asks for the first one.
		if ((position < 0) || (position >= objects.length)) {
			return null;
		}
		return objects[position];
	}

	public static void evict(String fileName) {
		cache.remove(fileName);
	}
}
