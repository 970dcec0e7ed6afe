import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Game in MicroEmulator without a window (memory RMS) and runs the test class inside the
 * MIDlet's class loader, so that tests use the game's classes as the emulator loads them. That
 * loader drops annotations, so the tests are the public methods named test*.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
	public EmulatorRunner(Class testClass) throws Exception {
		// JUnit works on the copy of the class loaded by the MIDlet's loader, not the runner's
		// own.
		super(start(testClass));
	}

	private static Class start(Class testClass) throws Exception {
		String classes = new File("target/classes").getAbsolutePath() + File.pathSeparator
				+ new File("target/test-classes").getAbsolutePath();
		// A test class may bring its own descriptor, named after it.
		File jad = new File("target/test-classes/" + testClass.getName() + ".jad");
		// A headless 240 by 320 device; game.jad is used when the class has no descriptor.
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--propertiesjad", jad.exists() ? jad.getPath() : "game.jad", "--appclasspath",
				classes, "Game" });
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		// Loaded by name, so the tests share the MIDlet's classes and static state.
		return midlet.getClass().getClassLoader().loadClass(testClass.getName());
	}

	protected List<FrameworkMethod> computeTestMethods() {
		List<FrameworkMethod> methods = new ArrayList<FrameworkMethod>();
		for (Method method : getTestClass().getJavaClass().getMethods()) {
			// Any public method whose name begins with "test" counts, with or without an
			// annotation.
			if (method.getName().startsWith("test")) {
				methods.add(new FrameworkMethod(method));
			}
		}
		// One game runs for the class: its tests go on in the order of their names.
		Collections.sort(methods, new Comparator<FrameworkMethod>() {
			public int compare(FrameworkMethod a, FrameworkMethod b) {
				// Name order makes tests that share one running game always run in the same
				// sequence.
				return a.getName().compareTo(b.getName());
			}
		});
		return methods;
	}
}
