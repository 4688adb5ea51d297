/*
 * Lets the tests' sandbox class loader acquire javax.microedition classes as well as what
 * Robolectric acquires by default. For each test method the runner takes Robolectric's default
 * configuration, copies it through a Builder into a BridgeConfiguration, and that class widens
 * only shouldAcquire.
 */
package com.minotra.superdog;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.ArrayList;

/**
 * Robolectric loads no javax.* class inside its sandbox; the J2ME bridge in javax.microedition
 * calls Android, so this runner loads it in the sandbox too.
 */
public class J2meTestRunner extends RobolectricTestRunner {

    public J2meTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The default configuration is built first and then copied, so every setting Robolectric
        // makes for this method is kept.
        return new BridgeConfiguration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    private static class BridgeConfiguration extends InstrumentationConfiguration {

        BridgeConfiguration(Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, new ArrayList<String>(b.instrumentedPackages),
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            // && binds tighter than ||, so khronos names are not acquired by the prefix test and
            // fall to the default rule.
            return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
                    || super.shouldAcquire(name);
        }
    }
}
