package com.vallenex.android.interfaces;

/**
 * An object kept by the application as the one instance of its kind (see
 * {@code ItvFusionApp.onSingletonInstantiated}): it is registered under {@link #hashClass()} and
 * told to {@link #cleanup()} when it is released or replaced.
 */
public interface Singleton {

    /**
     * The key the instance is registered under; usually an interface the instance implements.
     */
    Class<? extends Singleton> hashClass();

    /**
     * Releases what the instance holds; called once it has left the registry.
     */
    void cleanup();
}
