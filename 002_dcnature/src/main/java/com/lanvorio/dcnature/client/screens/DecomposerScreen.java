/*
 * Draws the decomposer window from one texture sheet and turns mouse clicks into a close action or
 * a crafting start/stop toggle. Each frame, the render method reads the handler's crafting and
 * fuel arrays and draws the active button state plus progress and fuel bars, scaled by the
 * constants below. A click on the crafting region flips crafting[0] on the client first and then
 * sends the new value to the server in a CDecomposerCraft message. Clicks inside the window that
 * miss every slot are consumed so they do nothing.
 */
package com.lanvorio.dcnature.client.screens;

import com.lanvorio.dcnature.client.network.ClientNetworkHandler;
import com.lanvorio.dcnature.common.containers.DecomposerScreenHandler;
import com.lanvorio.dcnature.network.client.CDecomposerCraft;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_465;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class DecomposerScreen extends class_465<class_1703> {

    private static final class_2960 DECOMPOSER_TEXTURE = class_2960.method_60655("decocraft_nature", "textures/gui/decomposer.png");

    // Inventory
    private static final int INVENTORY_TOP = 110;
    /**
     * The strip is wider than the 107px window. It is centred on the window, so it sticks out on
     * both sides.
     */
    private static final int INVENTORY_WIDTH = 171;
    private static final int INVENTORY_HEIGHT = 29;

    // Buttons
    private static final int CLOSE_LEFT = 93;
    private static final int CLOSE_TOP = 3;
    private static final int CLOSE_WIDTH = 11;
    private static final int CLOSE_HEIGHT = 11;
    private static final int CRAFTING_LEFT = 71;
    private static final int CRAFTING_TOP = 86;
    private static final int CRAFTING_WIDTH = 24;
    private static final int CRAFTING_HEIGHT = 11;

    // Progress bars
    private static final float CRAFTING_MAX_LENGTH = 17;
    private static final float FUEL_MAX_LENGTH = 23;
    private static final float CRAFTING_TIME = 40;
    private static final float FUEL_MAX = 16000;

    @Environment(EnvType.CLIENT)
    private enum Button {
        NONE,
        CRAFTING,
        CLOSE
    }

    /**
     * Set on press and reset to NONE on release. Only CLOSE has a highlight sprite in the render
     * switch.
     */
    private Button currentButton = Button.NONE;

    public DecomposerScreen(class_1703 _container, class_1661 _playerInventory, class_2561 _title) {
        super(_container, _playerInventory, _title);

        // Window is 107x110. INVENTORY_TOP equals this height, so the inventory strip is drawn
        // just below the window.
        field_2792 = 107;
        field_2779 = 110;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
    }

    @Override
    protected void method_37432() {
        super.method_37432();
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.method_25394(guiGraphics, mouseX, mouseY, partialTicks);

        guiGraphics.method_25290(class_10799.field_56883, DECOMPOSER_TEXTURE, field_2776 + CLOSE_LEFT, field_2800 + CLOSE_TOP, 108f, 11f, CLOSE_WIDTH, CLOSE_HEIGHT, 256, 256);
        guiGraphics.method_25290(class_10799.field_56883, DECOMPOSER_TEXTURE, field_2776 + CRAFTING_LEFT, field_2800 + CRAFTING_TOP, 108f, 0f, CRAFTING_WIDTH, CRAFTING_HEIGHT, 256, 256);

        switch(currentButton) {
            case CLOSE:
                guiGraphics.method_25290(class_10799.field_56883, DECOMPOSER_TEXTURE, field_2776 + CLOSE_LEFT, field_2800 + CLOSE_TOP, 236f, 34f, CLOSE_WIDTH, CLOSE_HEIGHT, 256, 256);
                break;
        }

        if(field_2797 instanceof DecomposerScreenHandler screenHandler) {
            // Crafting progress
            if (screenHandler.crafting[0] == 1) {
                guiGraphics.method_25290(class_10799.field_56883, DECOMPOSER_TEXTURE, field_2776 + CRAFTING_LEFT, field_2800 + CRAFTING_TOP, 132f, 0f, CRAFTING_WIDTH, CRAFTING_HEIGHT, 256, 256);

                // Scales crafting[1] against CRAFTING_TIME and rounds up. Example: 20 / 40 * 17 =
                // 8.5, which becomes a 9px bar.
                int craftingLength = (int) Math.ceil((float) screenHandler.crafting[1] / CRAFTING_TIME * CRAFTING_MAX_LENGTH);
                guiGraphics.method_25290(class_10799.field_56883, DECOMPOSER_TEXTURE, field_2776 + 45, field_2800 + 39, 108f, 95f, craftingLength, 15, 256, 256);
            }

            // Fuel
            if (screenHandler.fuel[0] > 0) {
                // Example: 8000 / 16000 * 23 = 11.5, which rounds up to 12px. The clamp to 0..23
                // keeps any fuel above 16000 at full width.
                int fuelLength = class_3532.method_15340((int) Math.ceil((float) screenHandler.fuel[0] / FUEL_MAX * FUEL_MAX_LENGTH), 0, (int) FUEL_MAX_LENGTH);
                guiGraphics.method_25290(class_10799.field_56883, DECOMPOSER_TEXTURE, field_2776 + 36, field_2800 + 87, 108f, 83f, fuelLength, 11, 256, 256);
            }
        }

        // Draw tooltip
        this.method_2380(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 guiGraphics, float partialTicks, int mouseX, int mouseY) {
        int edgeSpacingX = this.field_2776;
        // X comes from field_2776, but Y is recentred from the screen height (field_22790) rather
        // than taken from field_2800.
        int edgeSpacingY = (this.field_22790 - this.field_2779) / 2;
        guiGraphics.method_25290(class_10799.field_56883, DECOMPOSER_TEXTURE, edgeSpacingX, edgeSpacingY, 0, 0, field_2792, field_2779, 256, 256);

        // With integer division the strip's x is field_2776 + 53 - 85, which is 32px left of the
        // window edge.
        guiGraphics.method_25290(class_10799.field_56883, DECOMPOSER_TEXTURE, field_2776 + field_2792 / 2 - INVENTORY_WIDTH / 2, field_2800 + INVENTORY_TOP, 0f, 110f, INVENTORY_WIDTH, INVENTORY_HEIGHT, 256, 256);
    }

    @Override
    protected void method_2388(class_332 guiGraphics, int mouseX, int mouseY) {
        // Don't render inventory title
    }

    @Override
    protected void method_2383(class_1735 slot, int slotId, int mouseButton, class_1713 type) {
        // Slots with ids 0 to 11 always get class_1713.field_7790 in place of the requested action
        // type. All higher ids keep the type they were given.
        if (slotId < 12)
            super.method_2383(slot, slotId, mouseButton, class_1713.field_7790);
        else
            super.method_2383(slot, slotId, mouseButton, type);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();

        double relmx = mouseX - this.field_2776;
        double relmy = mouseY - this.field_2800;

        // Both bounds are inclusive, so the close area spans relative x 93..104 and y 3..14.
        if (relmx >= CLOSE_LEFT && relmx <= CLOSE_LEFT + CLOSE_WIDTH && relmy >= CLOSE_TOP && relmy <= CLOSE_TOP + CLOSE_HEIGHT) {
            this.currentButton = Button.CLOSE;
            this.method_25419(); // Close menu

            return true;
        } else if (relmx >= CRAFTING_LEFT && relmx <= CRAFTING_LEFT + CRAFTING_WIDTH && relmy >= CRAFTING_TOP && relmy <= CRAFTING_TOP + CRAFTING_HEIGHT) {
            this.currentButton = Button.CRAFTING;

            // Start / Stop crafting
            if (field_2797 instanceof DecomposerScreenHandler screenHandler) {
                // Toggles between 0 and 1. Any nonzero value becomes 0. The same value is then
                // sent, so the client and server agree.
                screenHandler.crafting[0] = screenHandler.crafting[0] == 0 ? 1 : 0;

                ClientNetworkHandler.sendToServer(new CDecomposerCraft(screenHandler.crafting[0]));
            }

            return true;
        } else
            this.currentButton = Button.NONE;

        // Inside the window area but not over a slot: cancel the click.
        if (relmx >= 0 && relmx <= field_2792 && relmy >= 0 && relmy <= field_2779) {
            class_1735 slot = null;

            // Tests each slot with a 16x16 box at its field_7873, field_7872 position. The first
            // match stops the search.
            for (class_1735 s : this.field_2797.field_7761) {
                if (this.method_2378(s.field_7873, s.field_7872, 16, 16, mouseX, mouseY)) {
                    slot = s;
                    break;
                }
            }

            // Returns true without calling super, so a click on empty window space is swallowed.
            if (slot == null)
                return true;
        }

        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        this.currentButton = Button.NONE;

        return super.method_25406(click);
    }

    @Override
    public boolean method_25404(class_11908 keyInput) {
        // Escape is consumed even when the client or field_1724 is null. Only other keys reach the
        // default handling.
        if (keyInput.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            if (field_22787 != null && field_22787.field_1724 != null)
                field_22787.field_1724.method_7346();

            return true;
        }

        return super.method_25404(keyInput);
    }
}
