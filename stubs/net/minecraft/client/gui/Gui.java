// Stand-in for part of Minecraft: the GUI, holding the open screen.
package net.minecraft.client.gui;

public class Gui {
    /** The open screen, or null when none is open. */
    public Object screen;

    public Object screen() {
        return screen;
    }
}
