/*
 * Client-side screen for a decoration workbench. It draws a textured panel over the
 * DecobenchScreenHandler's slot grid, with tab arrows, a scroll elevator, red/green/blue level
 * bars, a raw material counter and a craft progress bar, and it turns mouse and key input into
 * state changes plus packets to the server. A mouse press records the pressed control in
 * currentButton; rendering reads it to draw pressed sprites, the tick method reads it to keep
 * scrolling while an elevator region is held, and mouse release resets it to NONE. Scrolling, tab
 * changes and searches are applied to the local handler first (scrollTo, getTabItems, search) and
 * then mirrored to the server with CDecobenchScroll, CDecobenchSelectTab and CDecobenchSearch.
 */
package com.lanvorio.dcnature.client.screens;

import com.lanvorio.dcnature.client.network.ClientNetworkHandler;
import com.lanvorio.dcnature.common.containers.DecobenchScreenHandler;
import com.lanvorio.dcnature.common.groups.GroupSelector;
import com.lanvorio.dcnature.common.items.DecoBlockItem;
import com.lanvorio.dcnature.network.client.CDecobenchClick;
import com.lanvorio.dcnature.network.client.CDecobenchCraft;
import com.lanvorio.dcnature.network.client.CDecobenchScroll;
import com.lanvorio.dcnature.network.client.CDecobenchSearch;
import com.lanvorio.dcnature.network.client.CDecobenchSelectTab;
import com.lanvorio.dcnature.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_465;

import org.apache.commons.lang3.StringUtils;
import org.lwjgl.glfw.GLFW;

@Environment(value= EnvType.CLIENT)
public class DecobenchScreen extends class_465<DecobenchScreenHandler> {
    /**
     * Every draw call samples this sheet as 256 by 256 pixels, so all UV values below are pixel
     * positions within that size.
     */
    private static final class_2960 DECOBENCH_TEXTURE = class_2960.method_60655("decocraft_nature", "textures/gui/decobench.png");

    /**
     * Panel-relative pixel positions and sizes: drawing adds the GUI origin (field_2776,
     * field_2800) to them, and hit tests subtract that origin from the mouse, so a control's
     * sprite and its click region stay aligned only while both use the same constant.
     */
    private static final int TABS_LEFT = 48;
    private static final int TABS_HSPACING = 127;
    private static final int TABS_TOP = 21;
    private static final int TABS_WIDTH = 9;
    private static final int TABS_HEIGHT = 9;
    private static final int ELEV_LEFT = 185;
    private static final int ELEV_TOP = 39;
    private static final int ELEV_ARROW_WIDTH = 9;
    private static final int ELEV_ARROW_HEIGHT = 8;
    private static final int ELEV_MAIN_WIDTH = 9;
    private static final int ELEV_MAIN_HEIGHT = 49;
    private static final int ELEV_CURSOR_WIDTH = 9;
    private static final int ELEV_CURSOR_HEIGHT = 6;
    /**
     * The down arrow sits 57 px below the up arrow, and the bar starts 8 px down, just under the 8
     * px up arrow. The cursor starts 9 px down, so with the maximum travel of 42 it ends at 9 + 42
     * + 6 = 57, touching the down arrow.
     */
    private static final int ELEV_ARROW_VSPACING = 57;
    private static final int ELEV_MAIN_VSPACING = 8;
    private static final int ELEV_CURSOR_VSPACING = 9;
    private static final int CLOSE_LEFT = 188;
    private static final int CLOSE_TOP = 3;
    private static final int CLOSE_WIDTH = 11;
    private static final int CLOSE_HEIGHT = 11;
    private static final int CRAFTING_LEFT = 51;
    private static final int CRAFTING_TOP = 120;
    private static final int CRAFTING_WIDTH = 24;
    private static final int CRAFTING_HEIGHT = 11;
    private static final int SEARCH_LEFT = 188;
    private static final int SEARCH_TOP = 21;
    private static final int SEARCH_WIDTH = 11;
    private static final int SEARCH_HEIGHT = 11;
    private static final int INVENTORY_TOP = 140;
    private static final int INVENTORY_WIDTH = 171;
    private static final int INVENTORY_HEIGHT = 29;
    private static final int COLORS_LEFT = 9;
    private static final int COLORS_TOP = 54;
    private static final int COLORS_SPACING = 9;
    private static final int COLORS_HEIGHT = 25;
    private static final int RAW_MATERIAL_TOP = 107;
    private static final int RAW_MATERIAL_LEFT = 15;
    private static final int RAW_MATERIAL_WIDTH = 14;
    private static final int RAW_MATERIAL_HEIGHT = 16;
    private static final int CRAFTING_BAR_TOP = 122;
    private static final int CRAFTING_BAR_LEFT = 103;
    private static final int CRAFTING_BAR_WIDTH = 62;
    private static final int CRAFTING_BAR_HEIGHT = 7;

    /**
     * Equals COLORS_HEIGHT, so a full channel fills the whole column. CRAFTING_MAX_LENGTH is the
     * 62 px bar width minus a 1 px border on each side, because the fill starts at
     * CRAFTING_BAR_LEFT + 1.
     */
    private static final float COLORS_MAX_HEIGHT = 25.0f;
    private static final float CRAFTING_MAX_LENGTH = 60;

    /**
     * Control under the last mouse press, NONE otherwise. Only the tab arrows, elevator arrows,
     * cursor and close cross have pressed sprites; the other values only drive tick scrolling or
     * record the press.
     */
    @Environment(value=EnvType.CLIENT)
    private static enum Button {
        NONE,
        TABS_LEFT,
        TABS_RIGHT,
        ELEV_UP,
        ELEV_DOWN,
        ELEV_MAIN_TOP,
        ELEV_MAIN_BOTTOM,
        ELEV_CURSOR,
        CRAFTING,
        CLOSE,
        SEARCH
    }

    /**
     * Scroll position as a fraction from 0 (top) to 1 (last row visible); scrolled clamps it to
     * that range.
     */
    private float scrollOffset;
    private Button currentButton = Button.NONE;
    private boolean searchMode = false;
    private final List<String> tabs = new ArrayList<>();
    private int currentTab = 0;
    private class_342 searchBox;
    /**
     * Tab name restored when search mode is switched off; it is captured when search mode is
     * switched on.
     */
    private String prevTab = "all";
    /**
     * Pixel offset of the elevator cursor below its start position, derived from scrollOffset *
     * 42, so it ranges from 0 to 42.
     */
    private int elevCurVSpacing = 0;
    /**
     * Grid slot picked for preview; rendering draws the selection cursor around it, and each
     * scroll resends its item to the server.
     */
    private class_1735 lastSlotClicked;
    private int cursorTimer = 0;
    /**
     * Texture UV of the selection cursor; the tick method flips V between 22 and 44 to make it
     * blink.
     */
    private int[] cursorUV = {203, 22};
    private int craftTimer = 0;
    /**
     * Texture UV of the craft animation frame; the tick method flips U between 203 and 222 while
     * crafting runs.
     */
    private int[] craftUV = {203, 66};
    
    public DecobenchScreen(DecobenchScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        // Panel size of 203 by 140. The background is drawn at this size, and the inventory strip
        // is centred on the 203 width.
        this.field_2792 = 203;
        this.field_2779 = 140;

        // "all" is always index 0, followed by the GroupSelector.SELECT keys in sorted key order;
        // currentTab indexes this list and wraps at both ends.
        this.tabs.add("all");
        MapUtil.sortByKey(GroupSelector.SELECT).forEach((k, tab) -> this.tabs.add(k));
    }
    
    @Override
    protected void method_25426() {
        super.method_25426();

        // Placed over the tab label row, starting 1 px right of the left arrow and 133 px wide. It
        // stays hidden until search mode, because render sets its visibility and focus every
        // frame.
        searchBox = new class_342(this.field_22793, this.field_2776 + 49, this.field_2800 + TABS_TOP, 133, TABS_HEIGHT, class_2561.method_43471("itemGroup.search"));
        searchBox.method_1880(50);
        searchBox.method_1858(true);
        searchBox.method_1862(false);
        searchBox.method_1868(0xFFFFFFFF);
        this.method_25429(searchBox);
    }

    @Override
    protected void method_37432() {
        super.method_37432();

        // Every 10 ticks the cursor V switches between the two frames, so the selection cursor
        // blinks.
        if(++cursorTimer >= 10) {
            cursorTimer = 0;
            cursorUV[1] = cursorUV[1] == 22 ? 44 : 22;
        }

        // The remaining tick work reads handler fields, so it is skipped for any other handler
        // type.
        if(!(this.field_2797 instanceof DecobenchScreenHandler)) {
            return;
        }

        DecobenchScreenHandler screenHandler = (DecobenchScreenHandler) this.field_2797;

        if(this.field_22787 != null && this.field_22787.field_1687 != null && this.field_22787.field_1687.method_8608()) {
            screenHandler.getColorRed();
        }

        // Idle crafting pins the frame to U 203, so the button always rests on the first frame.
        // While crafting[0] is non-zero the frame flips every 5 ticks.
        if(screenHandler.crafting[0] == 0) {
            craftUV[0] = 203;
        } else {
            if(++craftTimer >= 5) {
                craftTimer = 0;
                craftUV[0] = craftUV[0] == 203 ? 222 : 203;
            }
        }

        // Holding an elevator arrow or bar region scrolls one step per tick until release. +1
        // moves toward the top because scrolled subtracts delta from the offset.
        switch (currentButton) {
            case ELEV_UP:
            case ELEV_MAIN_TOP:
                scrolled(+1);
                break;
            case ELEV_DOWN:
            case ELEV_MAIN_BOTTOM:
                scrolled(-1);
                break;
            default:
                break;
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Overlays are drawn after the base render so they sit above it, and tooltips are drawn
        // last (method_2380 at the end) so they cover everything.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        // Draw elevator arrow up
        guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + ELEV_LEFT, this.field_2800 + ELEV_TOP, 229, 0, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT, 256, 256);
        // Draw elevator arrow down
        guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + ELEV_LEFT, this.field_2800 + ELEV_TOP + ELEV_ARROW_VSPACING, 229, 8, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT, 256, 256);
        // Draw elevator main bar
        guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + ELEV_LEFT, this.field_2800 + ELEV_TOP + ELEV_MAIN_VSPACING, 247, 0, ELEV_MAIN_WIDTH, ELEV_MAIN_HEIGHT, 256, 256);
        // Draw the elevator cursor
        guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + ELEV_LEFT, this.field_2800 + ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing, 247, 49, ELEV_CURSOR_WIDTH, ELEV_CURSOR_HEIGHT, 256, 256);
        // Draw close cross
        guiGraphics.method_25290(class_10799.field_56883, DECOBENCH_TEXTURE, this.field_2776 + CLOSE_LEFT, this.field_2800 + CLOSE_TOP, 225, 34, CLOSE_WIDTH, CLOSE_HEIGHT, 256, 256);
        // Draw craft button
        guiGraphics.method_25290(class_10799.field_56883, DECOBENCH_TEXTURE, this.field_2776 + CRAFTING_LEFT, this.field_2800 + CRAFTING_TOP,205, 0, CRAFTING_WIDTH, CRAFTING_HEIGHT, 256, 256);

        // Draw search button
        guiGraphics.method_25290(class_10799.field_56883, DECOBENCH_TEXTURE, this.field_2776 + SEARCH_LEFT, this.field_2800 + SEARCH_TOP,225, 45, SEARCH_WIDTH, SEARCH_HEIGHT, 256, 256);
        // In search mode the lit search sprite replaces the look of the button and the tab arrows
        // are not drawn; the mouse handler also ignores tab arrow clicks in this mode.
        if(this.searchMode) {
            guiGraphics.method_25290(class_10799.field_56883, DECOBENCH_TEXTURE, this.field_2776 + SEARCH_LEFT, this.field_2800 + SEARCH_TOP, 236, 45, SEARCH_WIDTH, SEARCH_HEIGHT, 256, 256);
        } else {
            // Draw tab arrow left
            guiGraphics.method_25290(class_10799.field_56883, DECOBENCH_TEXTURE, this.field_2776 + TABS_LEFT, this.field_2800 + TABS_TOP,229, 16, TABS_WIDTH, TABS_HEIGHT, 256, 256);
            // Draw tab arrow right
            guiGraphics.method_25290(class_10799.field_56883, DECOBENCH_TEXTURE, this.field_2776 + TABS_LEFT + TABS_HSPACING, this.field_2800 + TABS_TOP,229, 25, TABS_WIDTH, TABS_HEIGHT, 256, 256);
        }

        // The pressed sprite is drawn over the normal one. For the arrows it is 9 px to the right
        // in the sheet (229 to 238); for the cursor it is the row below (49 to 55) at the same
        // scrolled position.
        switch (currentButton) {
            case TABS_LEFT:
                guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + TABS_LEFT, this.field_2800 + TABS_TOP, 238, 16, TABS_WIDTH, TABS_HEIGHT, 256, 256);
                break;
            case TABS_RIGHT:
                guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + TABS_LEFT + TABS_HSPACING, this.field_2800 + TABS_TOP, 238, 25, TABS_WIDTH, TABS_HEIGHT, 256, 256);
                break;
            case ELEV_UP:
                guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + ELEV_LEFT, this.field_2800 + ELEV_TOP, 238, 0, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT, 256, 256);
                break;
            case ELEV_DOWN:
                guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + ELEV_LEFT, this.field_2800 + ELEV_TOP + ELEV_ARROW_VSPACING, 238, 8, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT, 256, 256);
                break;
            case ELEV_CURSOR:
                guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + ELEV_LEFT, this.field_2800 + ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing, 247, 55, ELEV_CURSOR_WIDTH, ELEV_CURSOR_HEIGHT, 256, 256);
                break;
            case CLOSE:
                guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + CLOSE_LEFT, this.field_2800 + CLOSE_TOP, 236, 34, CLOSE_WIDTH, CLOSE_HEIGHT, 256, 256);
                break;
            default:
                break;
        }

        // The craft animation frame, 17 by 13 px. Its U comes from craftUV, so it stays on frame
        // 203 unless crafting is active.
        guiGraphics.method_25290(class_10799.field_56883, DECOBENCH_TEXTURE, this.field_2776 + 83, this.field_2800 + 120, craftUV[0], craftUV[1], 17, 13, 256, 256);

        // Color indicator
        if(this.field_2797 instanceof DecobenchScreenHandler screenHandler) {
            // Each value is the empty height at the top of a 25 px column: 25 minus value/256 of
            // 25, rounded up. For example, 128 gives ceil(12.5) = 13, so the fill covers 12 px; 0
            // gives 25, with no fill; 255 gives ceil(0.098) = 1, filling 24 px.
            int[] colorsDisplay = new int[] {
                    (int) Math.ceil(COLORS_MAX_HEIGHT - (screenHandler.colors[0] / 256.0F * COLORS_MAX_HEIGHT)),
                    (int) Math.ceil(COLORS_MAX_HEIGHT - (screenHandler.colors[1] / 256.0F * COLORS_MAX_HEIGHT)),
                    (int) Math.ceil(COLORS_MAX_HEIGHT - (screenHandler.colors[2] / 256.0F * COLORS_MAX_HEIGHT)),
            };
            // The three 9 px columns sit side by side in red, green and blue. Each fill runs from
            // its computed top down to the fixed bottom at COLORS_TOP + COLORS_HEIGHT.
            guiGraphics.method_25294(this.field_2776 + COLORS_LEFT, this.field_2800 + COLORS_TOP + colorsDisplay[0], this.field_2776 + COLORS_LEFT + COLORS_SPACING, this.field_2800 + COLORS_TOP + COLORS_HEIGHT, 0xFFFF0000);
            guiGraphics.method_25294(this.field_2776 + COLORS_LEFT + COLORS_SPACING, this.field_2800 + COLORS_TOP + colorsDisplay[1], this.field_2776 + COLORS_LEFT + (COLORS_SPACING * 2), this.field_2800 + COLORS_TOP + COLORS_HEIGHT, 0xFF00FF00);
            guiGraphics.method_25294(this.field_2776 + COLORS_LEFT + (COLORS_SPACING * 2), this.field_2800 + COLORS_TOP + colorsDisplay[2], this.field_2776 + COLORS_LEFT + (COLORS_SPACING * 3), this.field_2800 + COLORS_TOP + COLORS_HEIGHT, 0xFF0000FF);
        }

        // Frame around the color indicator
        guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + 7, this.field_2800 + 53, 203, 108, 30, 33, 256, 256);

        // Draw the selection cursor on the last clicked slot
        if(lastSlotClicked != null) {
            // The 22 px cursor is offset 5 px left and 2 px up from the slot position so it frames
            // the 16 px slot.
            guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + lastSlotClicked.field_7873 - 5, this.field_2800 + lastSlotClicked.field_7872 - 2, cursorUV[0], cursorUV[1], 22, 22, 256, 256);
        }

        // Draw crafting bar
        if(this.field_2797 instanceof DecobenchScreenHandler screenHandler && screenHandler.crafting[0] == 1) {
            // While crafting[0] is 1, the active button sprite (V 11) replaces the idle one drawn
            // above.
            guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + CRAFTING_LEFT, this.field_2800 + CRAFTING_TOP,205, 11, CRAFTING_WIDTH, CRAFTING_HEIGHT, 256, 256);

            // Progress crafting[1] is read against 40 and scaled to 60 px, rounded up. For
            // example, 20 gives 30 px, 40 fills the bar, and 1 gives ceil(1.5) = 2 px.
            int craftingProgress = (int) Math.ceil(screenHandler.crafting[1] / 40.0F * CRAFTING_MAX_LENGTH);
            guiGraphics.method_25294(this.field_2776 + CRAFTING_BAR_LEFT + 1, this.field_2800 + CRAFTING_BAR_TOP + 1, this.field_2776 + CRAFTING_BAR_LEFT + 1 + craftingProgress, this.field_2800 + CRAFTING_BAR_TOP + CRAFTING_BAR_HEIGHT - 1, 0xFFFFFF00);
            // The frame is drawn after the yellow fill so its border covers the fill's edges.
            guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + CRAFTING_BAR_LEFT, this.field_2800 + CRAFTING_BAR_TOP, 171, 141, CRAFTING_BAR_WIDTH, CRAFTING_BAR_HEIGHT, 256, 256);
        }

        // Draw raw material preview if required
        if(this.field_2797 instanceof DecobenchScreenHandler screenHandler && screenHandler.rawMaterial[0] > 0) {
            // The icon and count appear only when the handler reports a positive raw material
            // amount.
            guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + RAW_MATERIAL_LEFT, this.field_2800 + RAW_MATERIAL_TOP, 203, 92, RAW_MATERIAL_WIDTH, RAW_MATERIAL_HEIGHT, 256, 256);

            String msg = String.valueOf(screenHandler.rawMaterial[0]);
            // The count is centred under the icon: x = left + 7 - textWidth/2, and y is the icon's
            // bottom edge.
            guiGraphics.method_51433(this.field_22793, msg,
                    this.field_2776 + RAW_MATERIAL_LEFT + ((RAW_MATERIAL_WIDTH / 2)) - this.field_22793.method_1727(msg) / 2,
                    this.field_2800 + RAW_MATERIAL_TOP + RAW_MATERIAL_HEIGHT, 0xFFFFFFFF, false);
        }

        // Visibility and focus are set every frame from searchMode, so toggling the mode needs no
        // other bookkeeping. Outside search mode the capitalised tab name is drawn instead,
        // centred on x 116.
        if(this.searchMode) {
            this.searchBox.method_1862(true);
            this.searchBox.method_25365(true);
            this.searchBox.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        } else {
            this.searchBox.method_1862(false);
            this.searchBox.method_25365(false);
            String tab = StringUtils.capitalize(tabs.get(currentTab));
            int tabTextX = (int) ((float) (this.field_2776 + 116) - this.field_22793.method_1727(tab) / 2.0F);
            guiGraphics.method_51433(this.field_22793, tab, tabTextX, this.field_2800 + TABS_TOP, 0xFFB0B0B0, false);
        }

        method_2380(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 guiGraphics, float partialTick, int mouseX, int mouseY) {
        // X uses the GUI origin while y is re-centred from the screen height; both produce the
        // panel position for the full 203 by 140 background.
        int x = (this.field_2776);
        int y = (this.field_22790 - this.field_2779) / 2;
        guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, x, y, 0, 0, this.field_2792, this.field_2779, 256, 256);
        // The inventory strip is centred on the panel: 203/2 - 171/2 = 101 - 85 = 16 px in, below
        // the 140 px panel.
        guiGraphics.method_25290(class_10799.field_56883,DECOBENCH_TEXTURE, this.field_2776 + this.field_2792 / 2 - INVENTORY_WIDTH / 2, this.field_2800 + INVENTORY_TOP, 0, 141, INVENTORY_WIDTH, INVENTORY_HEIGHT, 256, 256);
    }

    @Override
    protected void method_2383(class_1735 slot, int slotId, int mouseButton, class_1713 type) {
        // Slots below CONTAINER_SLOT_ID keep normal handling, but any click type is forced to the
        // one passed here. Grid slots never reach super, so clicking them only selects and
        // previews.
        if(slotId < DecobenchScreenHandler.CONTAINER_SLOT_ID) {
            // Regular click handling, always as a pickup
            super.method_2383(slot, slotId, mouseButton, class_1713.field_7790);
        } else {
            // Item grid slot click
            if (slot != null && slot.method_7681()) {
                // Send this item for preview
                this.lastSlotClicked = slot;
                // Resetting the timer restarts the blink cycle for the newly selected slot.
                this.cursorTimer = 0;
                ClientNetworkHandler.sendToServer(new CDecobenchClick(slot.method_7677()));
            }
        }
    }

    @Override
    protected void method_2388(class_332 gui, int mouseX, int mouseY) {
        // Labels are not drawn
    }

    @Override
    protected void method_2380(class_332 guiGraphics, int mouseX, int mouseY) {
        // A manual 16 by 16 hit test over the handler's slots; the first slot containing the mouse
        // wins.
        class_1735 hoveredSlot = null;
        for (class_1735 slot : this.field_2797.field_7761) {
            int slotX = this.field_2776 + slot.field_7873;
            int slotY = this.field_2800 + slot.field_7872;

            if (mouseX >= slotX && mouseX < slotX + 16 &&
                    mouseY >= slotY && mouseY < slotY + 16) {
                hoveredSlot = slot;
                break;
            }
        }

        // Check if we are hovering over a decorative
        if (hoveredSlot != null && hoveredSlot.method_7681()) {
            class_1799 itemStack = hoveredSlot.method_7677();

            // Decorative items get a custom tooltip: the name, then the RGB line only when all
            // three components are non-negative, and a materials line only when the amount is
            // above zero. The method returns so the default tooltip is not drawn as well.
            if (itemStack.method_7909() instanceof DecoBlockItem) {
                List<class_2561> tooltip = new ArrayList<>();

                // Add the item name
                tooltip.add(itemStack.method_7964());

                DecoBlockItem item = ((DecoBlockItem) itemStack.method_7909());
                int red = item.getRed();
                int green = item.getGreen();
                int blue = item.getBlue();

                if(red >= 0 && green >= 0 && blue >= 0) {
                    // An empty line separates the item name from the colour values.
                    tooltip.add(class_2561.method_43470(""));
                    tooltip.add(class_2561.method_43470("§cR§2G§9B§r: §c" + red + "§r §2" + green + "§r §9" + blue + "§r"));
                }

                int material = item.getMaterial();
                if(material > 0) {
                    tooltip.add(class_2561.method_43470("Materials: " + material));
                }

                guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                return;
            }
        }

        // Check if we are looking over something special
        if(this.field_2797 instanceof DecobenchScreenHandler) {
            DecobenchScreenHandler screenHandler = (DecobenchScreenHandler) this.field_2797;

            // Both checks below use inclusive bounds on panel-relative coordinates. The colour
            // area spans x 9 to 36 and y 54 to 79.
            int relX = mouseX - this.field_2776;
            int relY = mouseY - this.field_2800;

            if(relX >= COLORS_LEFT && relX <= COLORS_LEFT + (COLORS_SPACING * 3) &&
                    relY >= COLORS_TOP && relY <= COLORS_TOP + COLORS_HEIGHT) {
                List<class_2561> tooltip = new ArrayList<>();
                tooltip.add(class_2561.method_43470("§cRed§r: §c" + screenHandler.colors[0] + "§r"));
                tooltip.add(class_2561.method_43470("§2Green§r: §2" + screenHandler.colors[1] + "§r"));
                tooltip.add(class_2561.method_43470("§9Blue§r: §9" + screenHandler.colors[2] + "§r"));
                guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                return;
            }
            else if(relX >= RAW_MATERIAL_LEFT && relX <= RAW_MATERIAL_LEFT + RAW_MATERIAL_WIDTH &&
                    relY >= RAW_MATERIAL_TOP && relY <= RAW_MATERIAL_TOP + RAW_MATERIAL_HEIGHT) {
                List<class_2561> tooltip = new ArrayList<>();
                tooltip.add(class_2561.method_43470("Materials: " + screenHandler.rawMaterial[0]));
                guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                return;
            }
        }

        // Falls back to the default slot tooltip when none of the custom regions match.
        super.method_2380(guiGraphics, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(class_11909 mouseButtonEvent, boolean doubleClick) {
        double mouseX = mouseButtonEvent.comp_4798();
        double mouseY = mouseButtonEvent.comp_4799();
        // Event coordinates are made panel-relative so they can be compared directly with the
        // layout constants.
        double relX = mouseX - this.field_2776;
        double relY = mouseY - this.field_2800;

        // Regions are tested in order and the first match wins. The left arrow wraps from index 0
        // to the last tab, and the right arrow below wraps from the last tab back to 0.
        if(!this.searchMode && relX >= (TABS_LEFT) && relX <= (TABS_LEFT + TABS_WIDTH) &&
                relY >= (TABS_TOP) && relY <= (TABS_TOP+ TABS_HEIGHT)) {
            this.currentButton = Button.TABS_LEFT;

            currentTab--;
            if(currentTab < 0) {
                currentTab = tabs.size() - 1;
            }

            // Switching tabs always resets the scroll position to the top.
            updateTab(tabs.get(currentTab),0);
        }
        else if(!this.searchMode && relX >= (TABS_LEFT + TABS_HSPACING) && relX <= (TABS_LEFT + TABS_HSPACING + TABS_WIDTH) &&
                relY >= (TABS_TOP) && relY <= (TABS_TOP+ TABS_HEIGHT)) {
            this.currentButton = Button.TABS_RIGHT;

            currentTab++;
            if(currentTab >= tabs.size()) {
                currentTab = 0;
            }

            updateTab(tabs.get(currentTab), 0);
        }
        else if(relX >= ELEV_LEFT && relX <= ELEV_LEFT + ELEV_ARROW_WIDTH &&
                relY >= ELEV_TOP && relY <= ELEV_TOP + ELEV_ARROW_HEIGHT) {
            this.currentButton = Button.ELEV_UP;
        }
        else if(relX >= ELEV_LEFT && relX <= ELEV_LEFT + ELEV_ARROW_WIDTH &&
                relY >= ELEV_TOP + ELEV_ARROW_VSPACING && relY <= ELEV_TOP + ELEV_ARROW_VSPACING + ELEV_ARROW_HEIGHT) {
            this.currentButton = Button.ELEV_DOWN;
        }
        else if(relX >= ELEV_LEFT + (ELEV_MAIN_WIDTH / 2) - 3 && relX <= ELEV_LEFT + (ELEV_MAIN_WIDTH / 2) + 4 &&
                relY >= ELEV_TOP + ELEV_CURSOR_VSPACING && relY <= ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing) {
            this.currentButton = Button.ELEV_MAIN_TOP;
        }
        else if(relX >= ELEV_LEFT + (ELEV_MAIN_WIDTH / 2) - 3 && relX <= ELEV_LEFT + (ELEV_MAIN_WIDTH / 2) + 4 &&
                relY >= ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing + ELEV_CURSOR_HEIGHT && relY <= ELEV_TOP + ELEV_MAIN_VSPACING + ELEV_MAIN_HEIGHT) {
            this.currentButton = Button.ELEV_MAIN_BOTTOM;
        }
        else if(relX >= ELEV_LEFT && relX <= ELEV_LEFT + ELEV_CURSOR_WIDTH &&
                relY >= ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing && relY <= ELEV_TOP + ELEV_CURSOR_VSPACING + ELEV_CURSOR_HEIGHT + elevCurVSpacing) {
            this.currentButton = Button.ELEV_CURSOR;
        }
        else if(relX >= CLOSE_LEFT && relX <= CLOSE_LEFT + CLOSE_WIDTH &&
                relY >= CLOSE_TOP && relY <= CLOSE_TOP + CLOSE_HEIGHT) {
            this.currentButton = Button.CLOSE;
            // The pressed state is recorded before method_25419 is called.
            this.method_25419();
        }
        else if(relX >= CRAFTING_LEFT && relX <= CRAFTING_LEFT + CRAFTING_WIDTH &&
                relY >= CRAFTING_TOP && relY <= CRAFTING_TOP + CRAFTING_HEIGHT) {
            // Craft button click
            this.currentButton = Button.CRAFTING;

            if(this.field_2797 instanceof DecobenchScreenHandler) {
                DecobenchScreenHandler screenHandler = (DecobenchScreenHandler) this.field_2797;

                // The crafting flag is flipped locally at once, so the sprite changes this frame,
                // and the new value is sent to the server.
                screenHandler.crafting[0] = screenHandler.crafting[0] == 0 ? 1 : 0;
                ClientNetworkHandler.sendToServer(new CDecobenchCraft(screenHandler.crafting[0]));
            }
        }
        else if(relX >= SEARCH_LEFT && relX <= SEARCH_LEFT + SEARCH_WIDTH &&
                relY >= SEARCH_TOP && relY <= SEARCH_TOP + SEARCH_HEIGHT) {
            // Search button click
            this.currentButton = Button.SEARCH;

            // The button toggles the mode. Leaving search restores the remembered tab and scrolls
            // to the top; entering it saves the current tab name, switches to "all", and then
            // sends the box's existing text so the server filters with it.
            if(this.searchMode) {
                // Disable search mode and restore old tab
                this.searchMode = false;
                updateTab(prevTab, 0);
            } else {
                // Enable search mode, remember current tab and show all items
                this.searchMode = true;
                this.prevTab = tabs.get(currentTab);
                updateTab("all", 0);

                // Trigger search function
                if(searchBox != null) {
                    ClientNetworkHandler.sendToServer(new CDecobenchSearch(searchBox.method_1882()));
                }
            }
        }
        else {
            this.currentButton = Button.NONE;
        }

        // Super is always called, so slot clicks and focus handling still happen after the control
        // checks above.
        return super.method_25402(mouseButtonEvent, doubleClick);
    }

    @Override
    public boolean method_25406(class_11909 mouseButtonEvent) {
        // Clearing the pressed control stops tick-driven scrolling and removes the pressed sprite.
        this.currentButton = Button.NONE;
        return super.method_25406(mouseButtonEvent);
    }

    @Override
    public boolean method_25403(class_11909 mouseButtonEvent, double deltaX, double deltaY) {
        // Lets say when you drag its 2 steps jump
        if(currentButton == Button.ELEV_CURSOR) {
            // Dragging the cursor down (positive deltaY) calls scrolled with -2 * deltaY, which
            // adds 2 * deltaY / rows to the offset.
            scrolled(-deltaY * 2);

        }
        return super.method_25403(mouseButtonEvent, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double deltaX, double deltaY) {
        // When the handler reports nothing to scroll, the wheel event is left unconsumed.
        if(!this.canScroll()) {
            return false;
        } else {
            scrolled(deltaY);
            return true;
        }
    }

    private void scrolled(double delta) {
        if(!(this.field_2797 instanceof DecobenchScreenHandler)) {
            return;
        }

        DecobenchScreenHandler screenHandler = (DecobenchScreenHandler) this.field_2797;

        // Get total rows of items
        int rows = ((screenHandler.getItemsSize() + DecobenchScreenHandler.COLUMNS - 1) / DecobenchScreenHandler.COLUMNS) - DecobenchScreenHandler.ROWS;
        this.scrollOffset = class_3532.method_15363((float) (this.scrollOffset - delta / rows), 0.0F, 1.0F);

        // Update vspacing with elevCurrentHeight at this point
        elevCurVSpacing = (int) (this.scrollOffset * 42);

        // The local handler scrolls first for immediate feedback, then the server is told. If the
        // selected slot still holds an item, that item is sent again so the preview follows what
        // is now in the slot.
        screenHandler.scrollTo(this.scrollOffset);
        ClientNetworkHandler.sendToServer(new CDecobenchScroll(this.scrollOffset));

        if(lastSlotClicked != null && lastSlotClicked.method_7681()) {
            ClientNetworkHandler.sendToServer(new CDecobenchClick(lastSlotClicked.method_7677()));
        }
    }

    /**
     * Loads the named tab's items into the local handler and resets the scroll. Calling
     * scrolled(offset) then recomputes the cursor position and sends scroll and preview packets,
     * after which the tab selection and offset are sent explicitly.
     */
    private void updateTab(String name, float offset) {
        if(this.field_2797 instanceof DecobenchScreenHandler) {
            ((DecobenchScreenHandler)this.field_2797).getTabItems(name);
            ((DecobenchScreenHandler)this.field_2797).scrollTo(offset);
        }

        scrollOffset = offset;
        scrolled(offset);

        ClientNetworkHandler.sendToServer(new CDecobenchSelectTab(name, offset));
        ClientNetworkHandler.sendToServer(new CDecobenchScroll(offset));
    }

    /**
     * Returns false for any other handler type; otherwise the handler decides.
     */
    private boolean canScroll() {
        if(!(this.field_2797 instanceof DecobenchScreenHandler)) {
            return false;
        }
        return ((DecobenchScreenHandler)this.field_2797).canScroll();
    }

    @Override
    public boolean method_25400(class_11905 characterEvent) {
        // In search mode each typed character goes to the box first, then the handler filters
        // locally with the updated text and the same text goes to the server. Returning true keeps
        // the character from reaching other handlers.
        if(this.searchMode && searchBox != null) {
            searchBox.method_25400(characterEvent);
            if(this.field_2797 instanceof DecobenchScreenHandler) {
                ((DecobenchScreenHandler)this.field_2797).search(searchBox.method_1882());
            }
            ClientNetworkHandler.sendToServer(new CDecobenchSearch(searchBox.method_1882()));
            return true;
        } else {
            return super.method_25400(characterEvent);
        }
    }

    @Override
    public boolean method_25404(class_11908 keyInput) {
        // Escape closes the container through the player so the close reaches the server, and it
        // is handled before the search box so Escape never just edits the text.
        if (keyInput.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            if (this.field_22787 != null && this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7346();
            }
            return true;
        }
        // Key presses such as backspace take the same route as typed characters: box, then local
        // filter, then server. All keys are consumed while searching.
        if(this.searchMode && searchBox != null) {
            searchBox.method_25404(keyInput);
            if(this.field_2797 instanceof DecobenchScreenHandler) {
                ((DecobenchScreenHandler)this.field_2797).search(searchBox.method_1882());
            }
            ClientNetworkHandler.sendToServer(new CDecobenchSearch(searchBox.method_1882()));
            return true;
        } else {
            return super.method_25404(keyInput);
        }
    }

    /**
     * Returns the first slot whose 16 by 16 box, checked by method_2378 at the slot's position,
     * contains the point, or null when none does.
     */
    private class_1735 getSlotUnderMouse(double mouseX, double mouseY) {
        for (int i = 0; i < this.field_2797.field_7761.size(); i++) {
            class_1735 slot = this.field_2797.field_7761.get(i);
            if (this.method_2378(slot.field_7873, slot.field_7872, 16, 16, mouseX, mouseY))
                return slot;
        }
        return null;
    }
}
