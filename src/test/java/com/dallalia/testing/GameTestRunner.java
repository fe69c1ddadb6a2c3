/*
 * Robolectric runner that starts the game server as each test class's runner is built. Its
 * class-loader configuration leaves every gameserver class to the ordinary loader instead of
 * Robolectric's instrumenting one, so static state in that package is not duplicated per sandbox.
 */
package com.dallalia.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import gameserver.GameServer;

/** Robolectric with the game-server stand-in running; tests and the app see one server instance. */
public class GameTestRunner extends RobolectricTestRunner {

    public GameTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        GameServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage matches by prefix, and the trailing dot limits it to gameserver and
        // its subpackages.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("gameserver.")
                .build();
    }
}
