package dev.draberel;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

// The tilt's state (shared by the render-side code).
public final class TiltState {
    /**
     * Zero means update() has not run yet.
     */
    private static long lastNanos;
    private static float amount;
    private static float smoothX = 0.5f;
    private static float smoothY = 0.5f;
    private static float mouseX = 0.5f;
    private static float mouseY = 0.5f;
    private static int revision;

    public static int revision() {
        return revision;
    }

    // Advances the mouse tracking and smoothing; bumps the revision when anything changed.
    public static void update() {
        long now = System.nanoTime();
        // Skip the update if less than 1ms has passed
        if (lastNanos != 0L && now - lastNanos < 1_000_000L) {
            return;
        }
        // The first call assumes one 60 fps frame; gaps are capped at 0.1 s so a stall cannot jump
        // the tilt.
        float dt = lastNanos == 0L ? 0.016f
                : Math.min((now - lastNanos) / 1e9f, 0.1f);
        lastNanos = now;

        Minecraft mc = Minecraft.getInstance();
        boolean active = TiltConfig.enabled && ScreenCompat.hasScreen(mc);
        float oA = amount, oSX = smoothX, oSY = smoothY, oMX = mouseX, oMY = mouseY;

        if (active) {
            Window win = mc.getWindow();
            float sw = Math.max(1, win.getScreenWidth());
            float sh = Math.max(1, win.getScreenHeight());
            mouseX = clamp01((float) (mc.mouseHandler.xpos() / sw));
            // When inactive, the last mouse position is kept, so the smoothed focus settles there.
            mouseY = clamp01((float) (mc.mouseHandler.ypos() / sh));
        }
        // Frame-rate independent smoothing: with smoothing 14 and dt 0.016, k ≈ 0.20, closing
        // about 20% of the remaining gap per call.
        float k = 1f - (float) Math.exp(-dt * TiltConfig.smoothing);
        amount += ((active ? 1f : 0f) - amount) * k;
        if (!active && amount < 0.002f) {
            // Snap to zero so build() returns null instead of decaying forever.
            amount = 0f;
        }
        smoothX += (mouseX - smoothX) * k;
        smoothY += (mouseY - smoothY) * k;
        if (diff(oA, amount) || diff(oSX, smoothX) || diff(oSY, smoothY) || diff(oMX, mouseX) || diff(oMY, mouseY)) {
            revision++;
        }
    }

    // Builds the tilt matrix for the given size and projection; returns null when the tilt is off.
    public static Matrix4f build(float w, float h, Matrix4f proj) {
        if (amount <= 0f) {
            return null;
        }

        // The mouse position and the smoothed look-focus, mapped through the projection.
        float px = proj.m00() * mouseX * w + proj.m30();
        float py = proj.m11() * mouseY * h + proj.m31();
        float sx = proj.m00() * smoothX * w + proj.m30();
        float sy = proj.m11() * smoothY * h + proj.m31();

        // The tilt angle, scaled by how far the tilt has faded in.
        float maxRad = (float) Math.toRadians(TiltConfig.maxAngle) * amount
                * (TiltConfig.invert ? -1f : 1f);
        // yaw is tilted by the x and pitch by the y.
        float ay = sx * maxRad;
        // At the edge (±1) the full angle applies: 6° at amount 1 is about 0.105 rad.
        float ax = sy * maxRad;

        // Fades with amount: zoom 1.06 at amount 0.5 gives 1.03.
        float zoom = 1f + (TiltConfig.zoom - 1f) * amount;
        // The screen's apparent depth. (smaller = stronger perspective foreshortening).
        float d = Math.max(w, h) * TiltConfig.perspective;

        float cY = (float) Math.cos(ay) * zoom;
        float cX = (float) Math.cos(ax) * zoom;
        // Perspective terms from the rotation, scaled by 1/d.
        float kx = w * 0.5f * (float) Math.sin(ay) / d;
        float ky = h * 0.5f * (float) Math.sin(ax) / d;
        // JOML's constructor is column-major, so kx and ky form the w row: w = 1 + kx·x + ky·y
        // gives per-vertex foreshortening, and z is fixed at 0.5.
        Matrix4f tilt = new Matrix4f(
                cY, 0f, 0f, kx,
                0f, cX, 0f, ky,
                0f, 0f, 0f, 0f,
                0f, 0f, 0.5f, 1f);
        // Pivots on the mouse point, which maps to itself with w = 1, so the spot under the cursor
        // stays put.
        return new Matrix4f().translation(px, py, 0f).mul(tilt).translate(-px, -py, 0f);
    }

    private static boolean diff(float a, float b) {
        return Math.abs(a - b) > 1e-5f;
    }

    private static float clamp01(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }

    private TiltState() {
    }
}
