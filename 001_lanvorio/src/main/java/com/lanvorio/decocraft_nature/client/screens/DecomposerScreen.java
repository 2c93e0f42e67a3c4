/*
 * Shows the decomposer menu with drawn close and crafting buttons, a crafting progress arrow and a
 * fuel gauge. The arrow and gauge are read from the crafting and fuel arrays when the menu is a
 * DecomposerScreenHandler. A left click on the crafting button flips crafting[0] on the client and
 * sends the new value to the server in CDecomposerCraft. The close button and Escape both close
 * the screen. currentButton records the pressed button from a left click until release, and only
 * CLOSE has a pressed sprite. The first 12 slots accept only pickup clicks.
 */
package com.lanvorio.decocraft_nature.client.screens;

import com.lanvorio.decocraft_nature.common.containers.DecomposerScreenHandler;
import com.lanvorio.decocraft_nature.network.DecocraftPacketHandler;
import com.lanvorio.decocraft_nature.network.client.CDecomposerCraft;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public class DecomposerScreen extends AbstractContainerScreen<AbstractContainerMenu> {

    /**
     * One 256×256 sheet holds the panel at 0,0, the inventory strip at 0,110 and the button and
     * gauge sprites from x 108.
     */
    private static final Identifier DECOMPOSER_TEXTURE = Identifier.fromNamespaceAndPath("decocraft_nature", "textures/gui/decomposer.png");

    /**
     * The 171-wide strip is centred on the 107-wide panel: 107/2 − 171/2 = 53 − 85 = −32, so it
     * overhangs 32 pixels on the left.
     */
    private static final int INVENTORY_TOP = 110;
    private static final int INVENTORY_WIDTH = 171;
    private static final int INVENTORY_HEIGHT = 29;

    /**
     * These offsets from leftPos and topPos set both where the button is drawn and its click area.
     */
    private static final int CLOSE_LEFT = 93;
    private static final int CLOSE_TOP = 3;
    private static final int CLOSE_WIDTH = 11;
    private static final int CLOSE_HEIGHT = 11;

    /**
     * These offsets from leftPos and topPos place the crafting button, both for drawing it and for
     * the click test.
     */
    private static final int CRAFTING_LEFT = 71;
    private static final int CRAFTING_TOP = 86;
    private static final int CRAFTING_WIDTH = 24;
    private static final int CRAFTING_HEIGHT = 11;

    /**
     * These pixel lengths are what the arrow and gauge reach when the handler values equal
     * CRAFTING_TIME and FUEL_MAX.
     */
    private static final float CRAFTING_MAX_LENGTH = 17f;
    private static final float FUEL_MAX_LENGTH = 23f;
    private static final float CRAFTING_TIME = 40f;
    private static final float FUEL_MAX = 16000f;

    /**
     * Set by a left press and cleared on left release.
     */
    private Button currentButton = Button.NONE;

    public DecomposerScreen(AbstractContainerMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
        // The inventory strip at INVENTORY_TOP 110 starts at the lower edge of these bounds, so
        // the click-consuming test does not cover it.
        this.imageWidth = 107;
        this.imageHeight = 110;
    }

    @Override
    protected void init() {
        // The base init places leftPos and topPos from imageWidth and imageHeight.
        super.init();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background and slots first, so the buttons below are drawn
        // over them.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Draw close button
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOMPOSER_TEXTURE, leftPos + CLOSE_LEFT, topPos + CLOSE_TOP,
                108f, 11f, CLOSE_WIDTH, CLOSE_HEIGHT, 256, 256);

        // Draw crafting button
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOMPOSER_TEXTURE, leftPos + CRAFTING_LEFT, topPos + CRAFTING_TOP,
                    108f, 0f, CRAFTING_WIDTH, CRAFTING_HEIGHT, 256, 256);
        // CRAFTING and NONE draw nothing extra here.
        switch (currentButton) {
            case CLOSE -> guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOMPOSER_TEXTURE, leftPos + CLOSE_LEFT, topPos + CLOSE_TOP,
                    236f, 34f, CLOSE_WIDTH, CLOSE_HEIGHT, 256, 256);
        }

        // Render dynamic elements from menu data
        if (menu instanceof DecomposerScreenHandler decomposerHandler) {
            // Draw the crafting button highlight if active
            if (decomposerHandler.crafting[0] == 1) {
                // Lit sprite at 132,0 over the normal button while crafting[0] is 1.
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOMPOSER_TEXTURE, leftPos + CRAFTING_LEFT, topPos + CRAFTING_TOP,
                        132f, 0f, CRAFTING_WIDTH, CRAFTING_HEIGHT, 256, 256);

                // Draw crafting progress arrow
                int arrowLength = (int) Math.ceil(decomposerHandler.crafting[1] / CRAFTING_TIME * CRAFTING_MAX_LENGTH);
                // Arrow width is crafting[1] / 40 × 17 rounded up, so a value of 20 gives
                // ceil(8.5) = 9 pixels.
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOMPOSER_TEXTURE, leftPos + 45, topPos + 39,
                        108f, 95f, arrowLength,15, 256, 256);
            }



            // Draw fuel gauge
            if (decomposerHandler.fuel[0] > 0) {
                // fuel[0] = 8000 gives ceil(8000 / 16000 × 23) = ceil(11.5) = 12 pixels.
                int fuelPercentage = (int) Math.ceil(decomposerHandler.fuel[0] / FUEL_MAX * FUEL_MAX_LENGTH);
                // Caps the width at 23, so 20000 fuel, which works out to 29, still draws 23.
                int fuelWidth = Mth.clamp(fuelPercentage, 0, (int) FUEL_MAX_LENGTH);

                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOMPOSER_TEXTURE, leftPos + 36, topPos + 87,
                        108f, 83f, fuelWidth, 11, 256, 256);
            }
        }

        // Drawn last so tooltips sit above the buttons and gauges.
        this.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Center the GUI vertically
        int guiX = this.leftPos;
        int guiY = (this.height - this.imageHeight) / 2;

        // Draw main background
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOMPOSER_TEXTURE, guiX, guiY, 0f, 0f,
                imageWidth, imageHeight, 256, 256);

        // Draw inventory background
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOMPOSER_TEXTURE, leftPos + imageWidth / 2 - INVENTORY_WIDTH / 2,
                topPos + INVENTORY_TOP, 0f, 110f, INVENTORY_WIDTH, INVENTORY_HEIGHT, 256, 256);
    }

    /**
     * Left empty, so no title or inventory label is drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // No labels to render
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ClickType actionType) {
        // Any click type, such as a shift-click or a hotbar swap, on slots 0 to 11 becomes a
        // pickup with the same button.
        if (slotId < 12) {
            // The first 12 slots only use pickup click type
            super.slotClicked(slot, slotId, button, ClickType.PICKUP);
        } else {
            super.slotClicked(slot, slotId, button, actionType);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        
        // Other mouse buttons skip the button and consume checks and go straight to the base
        // handler.
        if (button == 0) { // Left click
            // Panel-relative coordinates, compared with inclusive bounds on every edge.
            double x = mouseX - this.leftPos;
            double y = mouseY - this.topPos;

            // Check close button
            if (x >= CLOSE_LEFT && x <= CLOSE_LEFT + CLOSE_WIDTH &&
                    y >= CLOSE_TOP && y <= CLOSE_TOP + CLOSE_HEIGHT) {
                // The CLOSE state is set just before the screen closes.
                this.currentButton = Button.CLOSE;
                this.onClose();
                return true;
            }

            // Check crafting button
            if (x >= CRAFTING_LEFT && x <= CRAFTING_LEFT + CRAFTING_WIDTH &&
                    y >= CRAFTING_TOP && y <= CRAFTING_TOP + CRAFTING_HEIGHT) {
                this.currentButton = Button.CRAFTING;

                // Toggle crafting state
                if (this.menu instanceof DecomposerScreenHandler decomposerHandler) {
                    // Any value other than 0 becomes 0, and 0 becomes 1. Changing it locally
                    // lights the button before the server answers.
                    decomposerHandler.crafting[0] = (decomposerHandler.crafting[0] == 0) ? 1 : 0;
                    DecocraftPacketHandler.sendToServer(new CDecomposerCraft(decomposerHandler.crafting[0]));
                }
                return true;
            }

            // A left click off both buttons clears the pressed state.
            this.currentButton = Button.NONE;
            
            // Consume clicks inside the GUI that are not on a slot
            if (x >= 0 && x <= this.imageWidth && y >= 0 && y <= this.imageHeight) {
                Slot slot = this.getSlotUnderMouse();
                if (slot == null) {
                    // Clicks on empty panel area stop here and do not reach the base handler.
                    return true;
                }
            }
        }
        
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) { // Left click
            // Only a left release clears the pressed button.
            this.currentButton = Button.NONE;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256) { // Escape
            if (this.minecraft != null && this.minecraft.player != null) {
                // Closes through the player, and returns true even with no player, so Escape never
                // reaches the base handler.
                this.minecraft.player.closeContainer();
            }
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * The buttons whose pressed state the screen tracks.
     */
    private enum Button {
        NONE, CRAFTING, CLOSE
    }
}
