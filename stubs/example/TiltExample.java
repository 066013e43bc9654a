// Example host, not part of the mod: plays Fabric Loader's part (starts the mod from fabric.mod.json)
// and the game's (a window, a GUI, an open screen, a moving mouse, and the per-frame calls).
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.blaze3d.platform.Window;

import dev.draberel.TiltState;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

import org.joml.Matrix4f;

public final class TiltExample {
    /** As the loader: creates each client entry point that fabric.mod.json names and starts it. */
    public static void loadMod() throws Exception {
        try (Reader r = new InputStreamReader(
                TiltExample.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
            for (JsonElement name : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                Object entry = Class.forName(name.getAsString()).getConstructor().newInstance();
                if (!(entry instanceof ClientModInitializer init)) {
                    throw new IllegalStateException(name + " is not a ClientModInitializer");
                }
                init.onInitializeClient();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        loadMod();

        // As the game: an 854x480 window at GUI scale 2, and the GUI's projection.
        Minecraft mc = new Minecraft(new Window(854, 480));
        mc.gui = new Gui();
        int w = 427, h = 240;
        Matrix4f proj = new Matrix4f().setOrtho(0, w, h, 0, 1000, 21000);
        mc.gui.screen = "a screen";
        double[][] path = {{427, 240}, {800, 60}, {-300, 400}};
        for (double[] p : path) {
            mc.mouseHandler.x = p[0];
            mc.mouseHandler.y = p[1];
            for (int i = 0; i < 10; i++) {
                frame();
            }
            System.out.printf("mouse at (%.0f, %.0f), revision %d, tilt:%n%s%n",
                    p[0], p[1], TiltState.revision(), TiltState.build(w, h, proj));
        }
        mc.gui.screen = null;
        int frames = 0;
        while (TiltState.build(w, h, proj) != null) {
            frame();
            frames++;
        }
        System.out.printf("screen closed: after %d frames, revision %d, tilt: %s%n",
                frames, TiltState.revision(), TiltState.build(w, h, proj));
    }

    private static void frame() throws InterruptedException {
        Thread.sleep(16);
        TiltState.update();
    }

    private TiltExample() {
    }
}
