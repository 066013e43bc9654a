package dev.draberel;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/** Settings. Loads from {@code config/draberel.properties}. */
public final class TiltConfig {
    public static boolean enabled = true;
    /** Maximum tilt angle, in degrees. */
    public static float maxAngle = 6.0f;
    /** Apparent viewing distance as a multiple of the window's larger dimension. Smaller = stronger perspective. */
    public static float perspective = 1.5f;
    /** Scale applied while the tilt is fully active. */
    public static float zoom = 1.06f;
    /** Smoothing response rate (larger = snappier). */
    public static float smoothing = 14.0f;
    /** Flip the tilt direction. */
    public static boolean invert = false;

    static {
        // Runs once, on first use of the class; later edits to the file are not read until the
        // next launch.
        load();
    }

    private static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("draberel.properties");
        Properties p = new Properties();
        try {
            if (Files.exists(file)) {
                try (Reader r = Files.newBufferedReader(file)) {
                    p.load(r);
                }
            }
            enabled = Boolean.parseBoolean(p.getProperty("enabled", "true"));
            maxAngle = Float.parseFloat(p.getProperty("maxAngle", "6.0"));
            // Lower bounds: perspective at least 0.3 keeps the depth d away from zero, and zoom
            // and smoothing at least 1. maxAngle is not clamped.
            perspective = Math.max(0.3f, Float.parseFloat(p.getProperty("perspective", "1.5")));
            zoom = Math.max(1.0f, Float.parseFloat(p.getProperty("zoom", "1.06")));
            smoothing = Math.max(1.0f, Float.parseFloat(p.getProperty("smoothing", "14.0")));
            invert = Boolean.parseBoolean(p.getProperty("invert", "false"));

            // Write the config back (creating it on first run)
            p.setProperty("enabled", String.valueOf(enabled));
            p.setProperty("maxAngle", String.valueOf(maxAngle));
            p.setProperty("perspective", String.valueOf(perspective));
            p.setProperty("zoom", String.valueOf(zoom));
            p.setProperty("smoothing", String.valueOf(smoothing));
            p.setProperty("invert", String.valueOf(invert));
            // Saves the normalized values, so zoom=0.5 in the file comes back as 1.0.
            try (Writer w = Files.newBufferedWriter(file)) {
                p.store(w, "3D Tilt");
            }
        } catch (IOException | RuntimeException e) {
            // A bad number aborts midway: fields parsed before it keep the file's values, later
            // ones keep their defaults, and nothing is written.
            System.err.println("[draberel] Could not read config, using defaults: " + e);
        }
    }

    private TiltConfig() {
    }
}
