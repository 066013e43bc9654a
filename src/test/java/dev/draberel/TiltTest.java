/*
 * Tests the tilt mod on an 800x600 window with a 400x300 GUI space. Each test reloads the settings
 * through the private loader and lets any earlier tilt fade, so tests share no leftover state
 * apart from the settings file under config/. The tests drive `TiltState.update` through timed
 * frames, with the screen and mouse set on a stub `Minecraft`. They then check the matrix from
 * `TiltState.build` by projecting GUI points to normalized device coordinates.
 */
package dev.draberel;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mojang.blaze3d.platform.Window;

import example.TiltExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** The mod's jobs, on an 800x600 window at GUI scale 2. */
class TiltTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("draberel.properties");
    /**
     * Top is 0 and bottom is 300, so GUI y grows downward, as screen y does.
     */
    private static final Matrix4f PROJ = new Matrix4f().setOrtho(0, 400, 300, 0, 1000, 21000);
    /**
     * The stub constructor records itself as the static instance, so each test's client replaces
     * the previous one.
     */
    private final Minecraft mc = new Minecraft(new Window(800, 600));

    /** Each test starts with the default settings, the GUI up, no screen open and no tilt. */
    @BeforeEach
    void defaultsAndNoTilt() throws Exception {
        load(null);
        mc.gui = new Gui();
        // Up to 300 frames, about three seconds, lets a tilt left by the previous test fade to
        // null before the assertion.
        frames(300);
        assertNull(build());
    }

    /** Reads the settings file again, as the first use of TiltConfig does; null means no file. */
    private static void load(String text) throws Exception {
        Files.deleteIfExists(FILE);
        if (text != null) {
            Files.writeString(FILE, text);
        }
        // `getDeclaredMethod` plus `setAccessible` reaches a non-public method, and `invoke(null)`
        // calls it as static.
        Method load = TiltConfig.class.getDeclaredMethod("load");
        load.setAccessible(true);
        load.invoke(null);
    }

    private static String stderrOf(Executable run) throws Throwable {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes every write land in the buffer before it is read. The `finally` block
        // restores the real stream even when the run throws.
        System.setErr(new PrintStream(out, true));
        try {
            run.execute();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** Runs frames, at least 30, until the tilt is gone or n frames have passed. */
    private static void frames(int n) throws Exception {
        // Example: with n=300 and the tilt gone after 40 frames, the loop stops at 40; it never
        // stops before 30. The 10 ms sleep gives each update elapsed time, since updates less than
        // a millisecond apart change nothing.
        for (int i = 0; i < n && (i < 30 || build() != null); i++) {
            Thread.sleep(10);
            TiltState.update();
        }
    }

    /**
     * Coordinates are window pixels; at scale 2, (600, 150) is the GUI point (300, 75).
     */
    private void openScreenWithMouseAt(double x, double y) throws Exception {
        mc.gui.screen = "screen";
        mc.mouseHandler.x = x;
        mc.mouseHandler.y = y;
        frames(30);
    }

    private static Matrix4f build() {
        return TiltState.build(400, 300, PROJ);
    }

    /** Where a GUI point lands, in normalized device coordinates. */
    private static Vector4f ndc(Matrix4f tilt, float x, float y) {
        Vector4f v = PROJ.transform(new Vector4f(x, y, 0, 1));
        // JOML's `transform` writes into `v` and returns it, so the divide uses `w` after the
        // tilt, giving the perspective divide.
        return (tilt == null ? v : tilt.transform(v)).div(v.w);
    }

    @Test
    void loadingTheModLogsThatTheTiltIsInactive() throws Throwable {
        assertTrue(stderrOf(TiltExample::loadMod).contains("WARN draberel - [3D Tilt] The 26.3 GUI hook is not"
                + " written yet - the mod is loaded but the tilt is INACTIVE on this version."));
    }

    @Test
    void firstRunCreatesTheSettingsFileWithTheDefaults() throws Exception {
        load(null);
        String file = Files.readString(FILE);
        for (String line : new String[] {"enabled=true", "maxAngle=6.0", "perspective=1.5", "zoom=1.06",
                "smoothing=14.0", "invert=false"}) {
            assertTrue(file.contains(line), line);
        }
    }

    @Test
    void settingsBelowTheirBoundsAreRaisedAndWrittenBackButMaxAngleIsNot() throws Exception {
        // The lower bounds are 0.3 for perspective, 1 for zoom and 1 for smoothing; a negative
        // maxAngle is kept as given.
        load("perspective=0.1\nzoom=0.5\nsmoothing=0\nmaxAngle=-3\n");
        assertEquals(0.3f, TiltConfig.perspective);
        assertEquals(1f, TiltConfig.zoom);
        assertEquals(1f, TiltConfig.smoothing);
        assertEquals(-3f, TiltConfig.maxAngle);
        assertTrue(Files.readString(FILE).contains("zoom=1.0\n"));
    }

    @Test
    void aBadNumberKeepsEarlierSettingsDefaultsTheRestAndWritesNothing() throws Throwable {
        // Parsing fails at `perspective`, so `enabled` and `maxAngle`, read earlier, keep their
        // values, while `zoom` stays at its default of 1.06.
        String text = "enabled=false\nmaxAngle=9\nperspective=abc\nzoom=2\n";
        assertTrue(stderrOf(() -> load(text)).startsWith("[draberel] Could not read config, using defaults: "));
        assertFalse(TiltConfig.enabled);
        assertEquals(9f, TiltConfig.maxAngle);
        assertEquals(1.06f, TiltConfig.zoom);
        assertEquals(text, Files.readString(FILE));
    }

    @Test
    void anOpenScreenBuildsUpTheTiltAndAClosedOneFadesItToNull() throws Exception {
        int revision = TiltState.revision();
        openScreenWithMouseAt(600, 150);
        assertTrue(TiltState.revision() > revision);
        assertNotNull(build());
        mc.gui.screen = null;
        frames(300);
        assertNull(build());
    }

    @Test
    void anUpdateWithinAMillisecondOfTheLastChangesNothing() throws Exception {
        openScreenWithMouseAt(600, 150);
        long start = System.nanoTime();
        TiltState.update();
        int revision = TiltState.revision();
        mc.mouseHandler.x = 100;
        TiltState.update();
        // Skips rather than fails when the two updates were over a millisecond apart, because then
        // a change would be allowed.
        assumeTrue(System.nanoTime() - start < 1_000_000L);
        assertEquals(revision, TiltState.revision());
    }

    @Test
    void noTiltBuildsUpWhileDisabled() throws Exception {
        TiltConfig.enabled = false;
        openScreenWithMouseAt(600, 150);
        assertNull(build());
    }

    @Test
    void theTiltPivotsOnTheMousePoint() throws Exception {
        openScreenWithMouseAt(600, 150);
        Vector4f mouse = ndc(null, 300, 75);
        assertEquals(mouse.x, ndc(build(), 300, 75).x, 1e-5f);
        assertEquals(mouse.y, ndc(build(), 300, 75).y, 1e-5f);
        // Without the tilt, the right edge x=400 maps to exactly 1, so more than 1.01 shows the
        // zoom.
        assertTrue(ndc(build(), 400, 75).x > 1.01f, "zoomed in");
    }

    @Test
    void aMouseOutsideTheWindowIsClampedToItsEdge() throws Exception {
        // x=-500 clamps to GUI x=0, which the tilt then keeps at the left edge, -1.
        openScreenWithMouseAt(-500, 300);
        assertEquals(-1f, ndc(build(), 0, 150).x, 1e-5f);
    }

    @Test
    void invertFlipsTheTilt() throws Exception {
        openScreenWithMouseAt(700, 300);
        float lean = build().m03();
        TiltConfig.invert = true;
        assertTrue(lean != 0f && Math.signum(build().m03()) == -Math.signum(lean));
    }

    @Test
    void screenCheck() {
        // A missing GUI and a GUI with no screen both count as no screen.
        mc.gui = null;
        assertFalse(ScreenCompat.hasScreen(mc));
        mc.gui = new Gui();
        assertFalse(ScreenCompat.hasScreen(mc));
        mc.gui.screen = "screen";
        assertTrue(ScreenCompat.hasScreen(mc));
    }
}
