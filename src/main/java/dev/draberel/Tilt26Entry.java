package dev.draberel;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Minecraft {@code 26.x} entry point.
 *
 * <p>The GUI hook for this version does not exist yet, so the tilt is inactive here.
 */
public final class Tilt26Entry implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("draberel");

    // Loaded but non-functional: warn so nobody assumes the tilt works on this version.
    @Override
    public void onInitializeClient() {
        // This method registers nothing, so on this version nothing here ever updates or applies
        // the tilt.
        LOGGER.warn("[3D Tilt] The 26.3 GUI hook is not written yet - the mod is loaded but the tilt is INACTIVE on this version.");
    }
}
