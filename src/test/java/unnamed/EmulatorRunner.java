package unnamed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator: the game's MIDlet is started headless once, and the
 * test class is loaded by the MIDlet's own class loader, so it works on the running game.
 */
public final class EmulatorRunner extends BlockJUnit4ClassRunner {
    public EmulatorRunner(Class<?> test) throws Exception {
        super(load(test));
    }

    /**
     * synchronized so that two runners working at once cannot both start the emulator.
     */
    private static synchronized Class<?> load(Class<?> test) throws Exception {
        // The MIDlet starts only for the first test class; later ones join the running game.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] { "unnamed.GameMidlet" });
        }
        MIDletClassLoader loader =
            (MIDletClassLoader) MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // The MIDlet's loader must see the test classes' directory to load them.
        loader.addURL(test.getProtectionDomain().getCodeSource().getLocation());
        // JUnit's annotations and the emulator's bridge must be the runner's own classes.
        loader.disableClassPreporcessing(MIDletBridge.class);
        loader.disableClassPreporcessing(Test.class);
        loader.disableClassPreporcessing(Test.None.class);
        loader.disableClassPreporcessing(Before.class);
        loader.disableClassPreporcessing(RunWith.class);
        // Loading through the MIDlet's loader makes the test share the game's classes and static
        // state.
        return loader.loadClass(test.getName());
    }
}
