// Stand-in for part of Minecraft: the one client, set up by whoever plays the game's part.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Gui;

public class Minecraft {
    private static Minecraft instance;

    /** Null until the GUI exists. */
    public Gui gui;
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window;

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }
}
