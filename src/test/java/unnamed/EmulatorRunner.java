package unnamed;

import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside the suite: the suite starts once, headless in-process, and the test
 * class is loaded by its MIDlet class loader, so that it sees the running game's own classes.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner
{
	public EmulatorRunner(Class<?> testClass) throws Exception
	{
		super(inSuite(testClass));
	}

	static synchronized Class<?> inSuite(Class<?> testClass) throws Exception
	{
		if (MIDletResourceLoader.classLoader == null) {
			Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "delegating", "--appclasspath", "target/classes" + File.pathSeparator + "target/test-classes", "--propertiesjad", "src/main/jad/game.jad", "unnamed.GameMidlet"});
		}
		MIDletClassLoader loader = (MIDletClassLoader) MIDletResourceLoader.classLoader;
		// These stay the test runner's own classes
		for (String name : new String[] {"org.junit.Test", "org.junit.Before", "org.junit.After", "org.junit.Assert", "org.junit.runner.RunWith", "org.microemu.cldc.sms.Connection"}) {
			loader.disableClassPreporcessing(name);
		}
		return loader.loadClass(testClass.getName());
	}
}
