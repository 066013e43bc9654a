// Stand-in for part of Minecraft: the cursor, in the window's screen coordinates.
package net.minecraft.client;

public class MouseHandler {
    public double x;
    public double y;

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }
}
