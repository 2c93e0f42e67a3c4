/*
 * Draws a chest-style screen whose storage panel grows with the handler's row and column counts,
 * built from pieces of the vanilla 54-slot chest texture, above a fixed player inventory panel.
 * The constructor computes the image size and label positions once. renderBg recomputes the same
 * layout to place the pieces, so the two sets of formulas must change together. renderLabels
 * centers the title, and render adds hover tooltips after the base drawing.
 */
package com.lanvorio.decocraft.client.screens;

import com.lanvorio.decocraft.common.containers.DecoStorageScreenHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class DecoStorageScreen extends AbstractContainerScreen<DecoStorageScreenHandler> {

    private static final ResourceLocation CHEST_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    private final int rows;
    private final int cols;

    public DecoStorageScreen(DecoStorageScreenHandler handler, Inventory inventory,
                             Component title) {
        super(handler, inventory, title);

        this.rows = handler.getRows();
        this.cols = handler.getCols();

        int slotsWidth = cols * 18;
        int storageWidth = 7 + slotsWidth + 7;
        // Never narrower than the 176px player panel; for example, 12 columns give 7+216+7 = 230,
        // while 9 columns give exactly 176.
        this.imageWidth = Math.max(176, storageWidth);

        int storageRows = rows;
        // A 17px header strip, 18px per slot row and a 1px bottom edge; 3 rows give 72.
        int storageContainerHeight = 17 + (storageRows * 18) + 1;
        // Includes the 8px offset above the storage container
        int storageAreaHeight = 8 + storageContainerHeight;

        int separation = 7;
        int playerInvHeight = 96;

        // For 3 rows: 80 + 7 + 96 = 183.
        this.imageHeight = storageAreaHeight + separation + playerInvHeight;

        this.titleLabelY = 14;

        this.inventoryLabelX = 8;
        int playerInvStartY = storageAreaHeight + separation;
        this.inventoryLabelY = playerInvStartY + 5;
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float delta, int mouseX, int mouseY) {
        int guiX = (width - imageWidth) / 2;
        int guiY = (height - imageHeight) / 2;

        int slotsWidth = cols * 18;
        int storageWidth = 7 + slotsWidth + 7;
        // Centers the storage panel inside the image, which only shifts it when it is narrower
        // than 176px (fewer than 9 columns).
        int storageX = guiX + (imageWidth - storageWidth) / 2;
        int storageY = guiY + 8;

        drawDynamicContainer(guiGraphics, storageX, storageY, cols, rows);

        int storageContainerHeight = 17 + (rows * 18) + 1;
        int storageAreaHeight = 8 + storageContainerHeight;
        int separation = 7;
        // Repeats the constructor's layout, plus a 2px downward shift for the panel texture.
        int playerInvY = guiY + storageAreaHeight + separation + 2;

        drawPlayerInventoryBackground(guiGraphics, guiX, playerInvY);
    }

    private void drawDynamicContainer(GuiGraphics guiGraphics, int x, int y, int cols, int rows) {
        int containerWidth = 7 + (cols * 18) + 7;
        int containerHeight = 17 + (rows * 18) + 1;

        // Draws the four corner pieces first; the bottom edge is the 1px strip at texture row 215.
        guiGraphics.blit(CHEST_TEXTURE, x, y, 0, 0, 7, 17);
        guiGraphics.blit(CHEST_TEXTURE, x + containerWidth - 7, y, 169, 0, 7, 17);
        guiGraphics.blit(CHEST_TEXTURE, x, y + containerHeight - 1, 0, 215, 7, 1);
        guiGraphics.blit(CHEST_TEXTURE, x + containerWidth - 7, y + containerHeight - 1, 169, 215, 7, 1);

        // Stretches the header by tiling one 18px-wide slice per column.
        for (int i = 0; i < cols; i++) {
            guiGraphics.blit(CHEST_TEXTURE, x + 7 + (i * 18), y, 7, 0, 18, 17);
        }

        // Each row draws a left border, one slot cell per column and a right border, all 18px
        // tall, sampled from texture row 17.
        for (int row = 0; row < rows; row++) {
            int slotY = y + 17 + (row * 18);

            guiGraphics.blit(CHEST_TEXTURE, x, slotY, 0, 17, 7, 18);

            for (int col = 0; col < cols; col++) {
                guiGraphics.blit(CHEST_TEXTURE, x + 7 + (col * 18), slotY, 7, 17, 18, 18);
            }

            guiGraphics.blit(CHEST_TEXTURE, x + containerWidth - 7, slotY, 169, 17, 7, 18);
        }

        for (int i = 0; i < cols; i++) {
            guiGraphics.blit(CHEST_TEXTURE, x + 7 + (i * 18), y + containerHeight - 1, 7, 215, 18, 1);
        }
    }

    private void drawPlayerInventoryBackground(GuiGraphics guiGraphics, int x, int y) {
        // The panel is fixed at 176x96 and drawn at guiX, so it stays left-aligned when the image
        // is wider.
        guiGraphics.blit(CHEST_TEXTURE, x, y, 0, 126, 176, 96);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int titleWidth = font.width(title);
        // Label coordinates are relative to the image, so centering uses imageWidth, not the
        // screen width.
        int centeredX = (imageWidth - titleWidth) / 2;

        guiGraphics.drawString(font, title, centeredX, titleLabelY, 0x404040, false);

        Component inventoryTitle = Component.translatable("container.inventory");
        guiGraphics.drawString(font, inventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
        super.render(guiGraphics, mouseX, mouseY, delta);
        // Runs after super.render so the tooltip is drawn on top of the slots.
        renderTooltip(guiGraphics, mouseX, mouseY);
    }
}
