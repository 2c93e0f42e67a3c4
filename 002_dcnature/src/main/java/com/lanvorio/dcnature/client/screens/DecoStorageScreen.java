package com.lanvorio.dcnature.client.screens;

import com.lanvorio.dcnature.common.containers.DecoStorageScreenHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

/**
 * Sizes follow the handler's rows and cols. The 7/17/18/1 border and slot sizes are repeated in
 * the constructor, method_2389 and drawDynamicContainer, so a change to one must be made in all
 * three.
 */
@Environment(EnvType.CLIENT)
public class DecoStorageScreen extends class_465<DecoStorageScreenHandler> {

    private static final class_2960 CHEST_TEXTURE = class_2960.method_60656("textures/gui/container/generic_54.png");
    private final int rows;
    private final int cols;

    public DecoStorageScreen(DecoStorageScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        
        this.rows = handler.getRows();
        this.cols = handler.getCols();

        // GUI width: 7px border + (cols * 18px) + 7px border
        int storageWidth = 7 + this.cols * 18 + 7;
        // The width never drops below 176 because the player inventory strip is 176 wide. Nine
        // columns give exactly 176, so the panel only widens from ten columns up.
        this.field_2792 = Math.max(176, storageWidth); // Minimum vanilla width for player inventory

        // GUI height: 17px header + (rows * 18px) + 1px footer + 96px player inventory + padding
        int storageContainerHeight = 17 + this.rows * 18 + 1;
        int storageAreaHeight = 8 + storageContainerHeight; // 8px title space + container
        int gap = 7; // Gap between container and player inventory
        int playerInvHeight = 96; // 3 rows of slots + gap + hotbar
        // For example, 3 rows give 17 + 54 + 1 = 72, then 80 with the title space, and 80 + 7 + 96
        // = 183 in total.
        this.field_2779 = storageAreaHeight + gap + playerInvHeight;

        this.field_25268 = 12; // Title Y position (relative to GUI)
        this.field_25269 = 8;  // Player inventory label X position (relative to GUI)
        // With 3 rows this is 80 + 13 = 93, which is 4 px below the top of the inventory
        // background drawn at 89.
        this.field_25270 = storageAreaHeight + 9 + 4; // Player inventory label Y position (relative to GUI)
    }

    @Override
    protected void method_2389(class_332 guiGraphics, float delta, int mouseX, int mouseY) {
        // Calculate GUI position (centered)
        int guiX = (this.field_22789 - this.field_2792) / 2;
        int guiY = (this.field_22790 - this.field_2779) / 2;

        // Draw the storage container background
        int storageWidth = 7 + this.cols * 18 + 7;
        int storageX = guiX + (this.field_2792 - storageWidth) / 2; // Center container horizontally
        int storageY = guiY + 8; // Start at top, leaving room for title
        drawDynamicContainer(guiGraphics, storageX, storageY, this.cols, this.rows);

        // Draw player inventory background (inventory + hotbar only, no title)
        // Positioned directly under container with minimal gap (7px)
        int storageContainerHeight = 17 + this.rows * 18 + 1;
        int actualStorageHeight = 8 + storageContainerHeight;
        int gap = 7; // Small gap between container and player inventory
        // With 3 rows the inventory background starts 80 + 7 + 2 = 89 px below guiY.
        int playerInvY = guiY + actualStorageHeight + gap + 2; // Account for border offset
        drawPlayerInventoryBackground(guiGraphics, guiX, playerInvY);
    }

    /**
     * The container is tiled from 18 px slot cells and 7 px side strips of the chest texture, so
     * any column or row count can be drawn. With zero columns only the 14 px of corners are drawn;
     * with zero rows only the header and the 1 px footer are drawn.
     */
    private void drawDynamicContainer(class_332 guiGraphics, int x, int y, int cols, int rows) {
        // Calculate total dimensions
        int containerWidth = 7 + cols * 18 + 7;
        int containerHeight = 17 + rows * 18 + 1;

        // Draw top corners
        guiGraphics.method_25290(class_10799.field_56883, CHEST_TEXTURE, x, y, 0, 0, 7, 17, 256, 256);
        // u = 169 is the last 7 px of the 176 px texture row, which holds the right-hand border.
        guiGraphics.method_25290(class_10799.field_56883, CHEST_TEXTURE, x + containerWidth - 7, y, 169, 0, 7, 17, 256, 256);

        // Draw bottom corners
        guiGraphics.method_25290(class_10799.field_56883, CHEST_TEXTURE, x, y + containerHeight - 1, 0, 215, 7, 1, 256, 256);
        guiGraphics.method_25290(class_10799.field_56883, CHEST_TEXTURE, x + containerWidth - 7, y + containerHeight - 1, 169, 215, 7, 1, 256, 256);

        // Draw top border (header)
        for (int i = 0; i < cols; i++) {
            guiGraphics.method_25290(class_10799.field_56883, CHEST_TEXTURE, x + 7 + i * 18, y, 7, 0, 18, 17, 256, 256);
        }

        // Draw middle rows (each row of slots)
        for (int row = 0; row < rows; row++) {
            int slotY = y + 17 + row * 18;
            
            // Left border
            guiGraphics.method_25290(class_10799.field_56883, CHEST_TEXTURE, x, slotY, 0, 17, 7, 18, 256, 256);
            
            // Slots for this row
            for (int col = 0; col < cols; col++) {
                guiGraphics.method_25290(class_10799.field_56883, CHEST_TEXTURE, x + 7 + col * 18, slotY, 7, 17, 18, 18, 256, 256);
            }
            
            // Right border
            guiGraphics.method_25290(class_10799.field_56883, CHEST_TEXTURE, x + containerWidth - 7, slotY, 169, 17, 7, 18, 256, 256);
        }

        // Draw bottom border
        for (int i = 0; i < cols; i++) {
            guiGraphics.method_25290(class_10799.field_56883, CHEST_TEXTURE, x + 7 + i * 18, y + containerHeight - 1, 7, 215, 18, 1, 256, 256);
        }
    }

    private void drawPlayerInventoryBackground(class_332 guiGraphics, int x, int y) {
        // Draw player inventory + hotbar background (176x96) - no title
        guiGraphics.method_25290(class_10799.field_56883, CHEST_TEXTURE, x, y, 0, 126, 176, 96, 256, 256);
    }

    /**
     * This is left empty because the title and label are drawn in method_25394 after super, so
     * they land on top of everything else.
     */
    @Override
    protected void method_2388(class_332 guiGraphics, int mouseX, int mouseY) {
        // Override to prevent default title/inventory label rendering
        // We'll handle it in render() instead
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        super.method_25394(guiGraphics, mouseX, mouseY, delta);

        // Render title at the top of the container (same style as player inventory)
        int titleWidth = this.field_22793.method_27525(this.field_22785);
        // The title is centred on the full panel width. For example, a 50 px title in a 176 px
        // panel starts 63 px from the left.
        int titleX = this.field_2776 + (this.field_2792 - titleWidth) / 2; // Center title
        int titleY = this.field_2800 + this.field_25268;
        guiGraphics.method_51439(this.field_22793, this.field_22785, titleX, titleY, 0xFF404040, false);

        // Render "Inventory" label above the player inventory area
        class_2561 inventoryTitle = class_2561.method_43471("container.inventory");
        guiGraphics.method_51439(this.field_22793, inventoryTitle, 
            this.field_2776 + this.field_25269, this.field_2800 + this.field_25270, 0xFF404040, false);

        // Render tooltips
        this.method_2380(guiGraphics, mouseX, mouseY);
    }

    /**
     * The bounds are inclusive, so the pixel just past the right and bottom edges still counts as
     * inside.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        
        // Calculate GUI bounds
        double guiLeft = this.field_2776;
        double guiTop = this.field_2800;
        double guiRight = guiLeft + this.field_2792;
        double guiBottom = guiTop + this.field_2779;
        
        // Check if click is inside GUI bounds
        boolean insideGUI = mouseX >= guiLeft && mouseX <= guiRight 
            && mouseY >= guiTop && mouseY <= guiBottom;
        
        // If inside GUI but no slot is hovered, prevent hotbar interaction
        if (insideGUI && this.field_2787 == null) {
            // Don't let the click pass through to hotbar slots behind GUI
            return true;
        }
        
        return super.method_25402(click, doubled);
    }
}
