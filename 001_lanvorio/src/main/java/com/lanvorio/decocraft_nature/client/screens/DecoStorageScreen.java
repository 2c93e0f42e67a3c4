package com.lanvorio.decocraft_nature.client.screens;

import com.lanvorio.decocraft_nature.common.containers.DecoStorageScreenHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Container screen whose background grows with the handler's row and column count, stitched from
 * pieces of the vanilla chest texture.
 */
public class DecoStorageScreen extends AbstractContainerScreen<DecoStorageScreenHandler> {

    private static final Identifier CHEST_TEXTURE = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");

    private final int rows;
    private final int cols;

    public DecoStorageScreen(DecoStorageScreenHandler handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
        this.rows = handler.getRows();
        this.cols = handler.getCols();
        
        // Calculate GUI dimensions based on actual storage size
        // X: 7 (left border) + cols*18 (slots) + 7 (right border)
        int storageWidth = 7 + cols * 18 + 7;
        this.imageWidth = Math.max(176, storageWidth); // At least 176 for player inventory
        
        // Y: 17 (top border) + rows*18 (slots) + 1 (bottom border)
        int storageContainerHeight = 17 + rows * 18 + 1;
        // Total height: 8 spacing + storage container + 7 gap + 96 (player inventory)
        this.imageHeight = 8 + storageContainerHeight + 7 + 96;
        
        this.titleLabelY = 14;
        this.inventoryLabelX = 8;
        int playerInvStartY = 8 + storageContainerHeight + 7;
        this.inventoryLabelY = playerInvStartY + 5; // 5 pixels below player inventory top
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Center the GUI
        int guiX = (this.width - this.imageWidth) / 2;
        int guiY = (this.height - this.imageHeight) / 2;
        
        // Draw dynamically sized container using chest texture
        int storageWidth = 7 + cols * 18 + 7;
        // Narrow storage is centred over the 176-pixel inventory; when storage is wider, the
        // inventory stays left-aligned.
        int storageX = guiX + (this.imageWidth - storageWidth) / 2; // Center if wider than inventory
        int storageY = guiY + 8;
        
        drawDynamicContainer(guiGraphics, storageX, storageY, cols, rows);
        
        // Draw player inventory below storage
        int storageContainerHeight = 17 + rows * 18 + 1;
        int actualStorageHeight = 8 + storageContainerHeight;
        // The extra 2 pixels put the inventory art lower than playerInvStartY in the constructor,
        // so the label offset and the drawn panel are not measured from the same point.
        int playerInvY = guiY + actualStorageHeight + 7 + 2; // 2 pixels gap
        drawPlayerInventoryBackground(guiGraphics, guiX, playerInvY);
    }
    
    private void drawDynamicContainer(GuiGraphics guiGraphics, int x, int y, int cols, int rows) {
        int containerWidth = 7 + cols * 18 + 7;
        int containerHeight = 17 + rows * 18 + 1;
        
        // Top border (17px tall)
        // Top-left corner
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_TEXTURE, x, y, 0, 0, 7, 17, 256, 256);
        
        // Top-right corner
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_TEXTURE, x + containerWidth - 7, y, 169, 0, 7, 17, 256, 256);
        
        // Bottom border (1px tall)
        // Bottom-left corner
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_TEXTURE, x, y + containerHeight - 1, 0, 215, 7, 1, 256, 256);
        
        // Bottom-right corner
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_TEXTURE, x + containerWidth - 7, y + containerHeight - 1, 169, 215, 7, 1, 256, 256);
        
        // Top border middle section (repeating)
        for (int i = 0; i < cols; i++) {
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_TEXTURE, x + 7 + i * 18, y, 7, 0, 18, 17, 256, 256);
        }
        
        // Slot rows (18px each)
        for (int row = 0; row < rows; row++) {
            int slotY = y + 17 + row * 18;
            // Left border
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_TEXTURE, x, slotY, 0, 17, 7, 18, 256, 256);
            // Middle sections (repeating)
            for (int col = 0; col < cols; col++) {
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_TEXTURE, x + 7 + col * 18, slotY, 7, 17, 18, 18, 256, 256);
            }
            // Right border
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_TEXTURE, x + containerWidth - 7, slotY, 169, 17, 7, 18, 256, 256);
        }
        
        // Bottom border middle section (repeating)
        for (int i = 0; i < cols; i++) {
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_TEXTURE, x + 7 + i * 18, y + containerHeight - 1, 7, 215, 18, 1, 256, 256);
        }
    }
    
    private void drawPlayerInventoryBackground(GuiGraphics guiGraphics, int x, int y) {
        // Draw player inventory background (last 96 pixels of chest texture)
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, CHEST_TEXTURE, x, y, 0, 126, 176, 96, 256, 256);
    }
    
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Center the title horizontally
        int titleWidth = this.font.width(this.title);
        int centeredX = (this.imageWidth - titleWidth) / 2;
        guiGraphics.drawString(this.font, this.title, centeredX, this.titleLabelY, 4210752, false);
        Component inventoryTitle = Component.translatable("container.inventory");
        guiGraphics.drawString(this.font, inventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 4210752, false);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // Render tooltips (item names on hover)
        renderTooltip(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        
        // Check if click is inside GUI bounds
        double x = mouseX - this.leftPos;
        double y = mouseY - this.topPos;
        // Clicks on empty background are consumed so they don't fall through to the default
        // handler, which could treat them as clicks outside the window.
        if (x >= 0 && x <= this.imageWidth && y >= 0 && y <= this.imageHeight) {
            Slot clickedSlot = this.getSlotUnderMouse();
            if (clickedSlot == null) {
                // Inside GUI but not on a slot - consume the click
                return true;
            }
        }
        
        return super.mouseClicked(event, doubleClick);
    }
}
