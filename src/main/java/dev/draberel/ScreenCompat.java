package dev.draberel;

import net.minecraft.client.Minecraft;

/**
 * Checks whether any screen is currently open.
 */
public final class ScreenCompat {
    /**
     * Returns false while mc.gui is null as well, so it can be polled before the GUI object
     * exists.
     */
    public static boolean hasScreen(Minecraft mc) {
        return mc.gui != null && mc.gui.screen() != null;
    }

    private ScreenCompat() {}
}
