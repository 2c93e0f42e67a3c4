package com.lanvorio.dcnature.client.screens;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1735;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_465;

/** A player's hand on the client screen: right-click on a block, mouse, keys and typed characters. */
final class ScreenInput
{
    final class_465<?> screen;
    final int left, top;

    /** Right-clicks the block with the local player's main hand and takes the screen the client then shows. */
    ScreenInput(class_2338 pos)
    {
        class_3222 player = Launcher.player;
        // The player stands beside the block and within reach before the right-click.
        player.method_5814(pos.method_10263() + .5, pos.method_10264() + 1, pos.method_10260() + 2.5);
        player.field_13974.method_14262(player, Launcher.world, player.method_6047(), class_1268.field_5808,
            new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false));
        // The cast fails unless the right-click opened a container screen.
        screen = (class_465<?>) Launcher.client.field_1755;
        // The panel's corner is where the background is drawn first
        class_332.Draw background = draw().draws.get(0);
        left = background.x();
        top = background.y();
    }

    class_332 draw()
    {
        class_332 context = new class_332();
        // The mouse is held at (0, 0), away from every slot.
        screen.method_25394(context, 0, 0, 0f);
        return context;
    }

    /** The mouse moves there (a frame is drawn, as the game draws every frame) and the left button goes down. */
    boolean press(double relX, double relY, boolean shift)
    {
        // A frame drawn with the mouse at the point updates what the screen counts as hovered
        // before the press.
        screen.method_25394(new class_332(), left + (int) relX, top + (int) relY, 0f);
        return screen.method_25402(new class_11909(left + relX, top + relY, 0, shift ? 1 : 0), false);
    }

    void press(double relX, double relY) { press(relX, relY, false); }
    void release(double relX, double relY) { screen.method_25406(new class_11909(left + relX, top + relY, 0, 0)); }

    boolean click(double relX, double relY)
    {
        boolean taken = press(relX, relY, false);
        release(relX, relY);
        return taken;
    }

    void clickSlot(int id, boolean shift)
    {
        class_1735 slot = screen.method_17577().field_7761.get(id);
        // Offset 8 aims at the middle of the 16-pixel slot.
        press(slot.field_7873 + 8, slot.field_7872 + 8, shift);
        release(slot.field_7873 + 8, slot.field_7872 + 8);
    }

    void key(int key) { screen.method_25404(new class_11908(key, 0, 0)); }
    /**
     * Characters are sent one at a time, as typing does.
     */
    void type(String text) { text.chars().forEach(c -> screen.method_25400(new class_11905(c, 0))); }

    static void ticks(int n)
    {
        // Each call advances the world one tick.
        for (int i = 0; i < n; i++)
            Launcher.tick();
    }
}
