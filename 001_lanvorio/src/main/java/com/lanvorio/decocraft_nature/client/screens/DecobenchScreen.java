/*
 * Client screen for the decoration bench: it draws the bench texture, its controls and the color,
 * crafting and material state read from DecobenchScreenHandler. It turns clicks, drags, wheel and
 * typing into local handler calls plus packets sent through DecocraftPacketHandler. mouseClicked
 * records the pressed control in currentButton; containerTick repeats scrolling while an elevator
 * control stays held, and mouseReleased clears it. Tab changes and search both go through
 * updateTab, which calls scrolled; the handler's view is moved first and the server is then told
 * the same state. Timers advanced in containerTick choose the sprite frames renderBg uses for the
 * blinking selection frame and the crafting lights.
 */
package com.lanvorio.decocraft_nature.client.screens;

import com.lanvorio.decocraft_nature.common.containers.DecobenchScreenHandler;
import com.lanvorio.decocraft_nature.common.groups.GroupSelector;
import com.lanvorio.decocraft_nature.common.items.DecoBlockItem;
import com.lanvorio.decocraft_nature.network.DecocraftPacketHandler;
import com.lanvorio.decocraft_nature.network.client.CDecobenchClick;
import com.lanvorio.decocraft_nature.network.client.CDecobenchCraft;
import com.lanvorio.decocraft_nature.network.client.CDecobenchScroll;
import com.lanvorio.decocraft_nature.network.client.CDecobenchSearch;
import com.lanvorio.decocraft_nature.network.client.CDecobenchSelectTab;
import com.lanvorio.decocraft_nature.utils.MapUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.StringUtils;

/**
 * The layout constants below are pixel offsets from leftPos/topPos. The same constants are used
 * both to draw a control in renderBg and to hit-test it in mouseClicked, so moving a control only
 * needs its constant changed.
 */
public class DecobenchScreen extends AbstractContainerScreen<DecobenchScreenHandler> {

    /**
     * Every sprite comes from this one sheet. Each blit passes 256,256 as the sheet size, so all
     * UV values in this class are plain pixel coordinates.
     */
    private static final Identifier DECOBENCH_TEXTURE =
            Identifier.fromNamespaceAndPath("decocraft_nature", "textures/gui/decobench.png");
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
     * These are the full pixel height of a color bar and the full length of the crafting bar. They
     * are floats so the ratio math in renderBg stays in floating point until Math.ceil.
     */
    private static final float COLORS_MAX_HEIGHT = 25;
    private static final float CRAFTING_MAX_LENGTH = 60;

    // State
    private final List<String> tabs = new ArrayList<>();
    /**
     * Scroll position as a fraction from 0 at the top to 1 at the bottom, clamped in scrolled. The
     * handler and the server receive this same fraction.
     */
    private float scrollOffset;
    /**
     * Holds the control the left button is pressing. mouseClicked sets it and mouseReleased clears
     * it; containerTick reads it for auto-repeat and renderBg reads it to draw pressed sprites.
     */
    private enum Button {NONE, TABS_LEFT, TABS_RIGHT, ELEV_UP, ELEV_DOWN, ELEV_MAIN_TOP, ELEV_MAIN_BOTTOM, ELEV_CURSOR, CRAFTING, CLOSE, SEARCH}
    private Button currentButton = Button.NONE;
    /**
     * While true, the tab arrows and label give way to the search box, and typed keys go to the
     * box.
     */
    private boolean searchMode = false;
    private int currentTab = 0;
    private EditBox searchBox;
    /**
     * Name of the tab to restore when search mode ends; it is saved when search mode starts.
     */
    private String prevTab = "all";
    /**
     * Pixel offset of the elevator cursor below its top position. scrolled sets it to offset × 42
     * (49 − 6 − 1), so it ranges from 0 to 42.
     */
    private int elevCurVSpacing = 0;
    /**
     * Slot last clicked in the item area. It drives the highlight frame and is sent to the server
     * again after every scroll.
     */
    private Slot lastSlotClicked;
    private int cursorTimer = 0;
    /**
     * The V coordinate flips every 10 ticks in containerTick, which makes the highlight frame
     * blink.
     */
    private int[] cursorUV = {203, 22}; // 22 or 44
    private int craftTimer = 0;
    /**
     * The U coordinate flips every 5 ticks while crafting is on, which animates the running lines.
     */
    private int[] craftUV = {203, 66}; // 203 or 222

    // Constructor
    public DecobenchScreen(DecobenchScreenHandler handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
        // The image size must be set before init runs, because super.init derives leftPos and
        // topPos from it.
        this.imageWidth = 203;
        this.imageHeight = 140;
        this.tabs.add("all");
        // Index 0 is always "all". The GroupSelector.SELECT keys follow in the order
        // MapUtil.sortByKey yields, and currentTab indexes into this list.
        MapUtil.sortByKey(GroupSelector.SELECT).forEach((key, value) -> this.tabs.add(key));
    }

    // Inherited Methods
    @Override
    protected void init() {
        super.init();
        // The box starts just right of the left tab arrow in the same strip as the tab label. For
        // that reason renderBg skips the arrows and the label in search mode.
        this.searchBox = new EditBox(font, this.leftPos + TABS_LEFT + 1, this.topPos + TABS_TOP, TABS_WIDTH + 124, TABS_HEIGHT,
                Component.translatable("itemGroup.search"));
        this.searchBox.setMaxLength(50);
        this.searchBox.setBordered(true);
        // The box starts hidden. render sets its visibility and focus on every frame from
        // searchMode.
        this.searchBox.setVisible(false);
        this.searchBox.setTextColor(0xFFFFFFFF);
        // The box is registered with addWidget only, so the screen never draws it itself; render
        // draws it by hand, and only in search mode.
        this.addWidget(this.searchBox);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The timer reaches 10 once every 10 ticks; each time, the highlight sprite switches
        // between its two frames.
        if (++cursorTimer >= 10) {
            cursorTimer = 0;
            cursorUV[1] = (cursorUV[1] == 22 ? 44 : 22);
        }
        if (menu instanceof DecobenchScreenHandler handler) {
            if (minecraft != null && minecraft.level != null && minecraft.level.isClientSide()) {
                handler.getColorRed();
            }
            // When crafting is off, the lights snap back to the first frame. When it is on, the
            // frame alternates every 5 ticks.
            if (handler.crafting[0] == 0) {
                craftUV[0] = 203;
            } else if (++craftTimer >= 5) {
                craftTimer = 0;
                craftUV[0] = (craftUV[0] == 203 ? 222 : 203);
            }
            // While an arrow or a track area stays pressed, the list scrolls one step per tick. A
            // positive amount moves toward the top; this stops when mouseReleased clears
            // currentButton.
            switch (currentButton) {
                case ELEV_UP -> scrolled(1.0F);
                case ELEV_DOWN -> scrolled(-1.0F);
                case ELEV_MAIN_TOP -> scrolled(1.0F);
                case ELEV_MAIN_BOTTOM -> scrolled(-1.0F);
                default -> {}
            }
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mx, int my, float partialTicks) {
        // The search box is drawn after the screen and its background so that it appears on top.
        super.render(guiGraphics, mx, my, partialTicks);
        if (searchMode) {
            searchBox.setVisible(true);
            // Focus is set again on every frame so the box keeps its caret while search mode is
            // on.
            searchBox.setFocused(true);
            searchBox.render(guiGraphics, mx, my, partialTicks);
        } else {
            searchBox.setVisible(false);
            searchBox.setFocused(false);
        }
        // Tooltips are queued last so they draw above everything else.
        renderTooltip(guiGraphics, mx, my);
    }

    // GUI Rendering
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTicks, int mx, int my) {
        int x = leftPos;
        int y = (height - imageHeight) / 2;
        // Main background
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, x, y, 0, 0, imageWidth, imageHeight, 256, 256);
        // Inventory
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + (imageWidth / 2) - 85, topPos + INVENTORY_TOP,
                0, 141, INVENTORY_WIDTH, INVENTORY_HEIGHT, 256, 256);
        // Elevator
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + ELEV_LEFT, topPos + ELEV_TOP,
                229, 0, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT, 256, 256);
        // The down arrow sits 57 px below the up arrow, at texture row 96.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + ELEV_LEFT, topPos + ELEV_TOP + ELEV_ARROW_VSPACING,
                229, 8, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT, 256, 256);
        // The track starts 8 px below the up arrow, at row 47, and is 49 px tall.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + ELEV_LEFT, topPos + ELEV_TOP + ELEV_MAIN_VSPACING,
                247, 0, ELEV_MAIN_WIDTH, ELEV_MAIN_HEIGHT, 256, 256);
        // The cursor rests at row 48 and moves down by elevCurVSpacing, up to 42 px.
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + ELEV_LEFT, topPos + ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing,
                247, 49, ELEV_CURSOR_WIDTH, ELEV_CURSOR_HEIGHT, 256, 256);
        // Close button
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + CLOSE_LEFT, topPos + CLOSE_TOP,
                225, 34, CLOSE_WIDTH, CLOSE_HEIGHT, 256, 256);
        // Crafting button
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + CRAFTING_LEFT, topPos + CRAFTING_TOP,
                205, 0, CRAFTING_WIDTH, CRAFTING_HEIGHT, 256, 256);
        // Search button
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + SEARCH_LEFT, topPos + SEARCH_TOP,
                225, 45, SEARCH_WIDTH, SEARCH_HEIGHT, 256, 256);
        // Search or Item Tabs
        if (searchMode) {
            // The active search sprite is drawn over the normal one.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + SEARCH_LEFT, topPos + SEARCH_TOP,
                    236, 45, SEARCH_WIDTH, SEARCH_HEIGHT, 256, 256);
        } else {
            // Item tabs
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + TABS_LEFT, topPos + TABS_TOP,
                    229, 16, TABS_WIDTH, TABS_HEIGHT, 256, 256);
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + TABS_LEFT + TABS_HSPACING, topPos + TABS_TOP,
                    229, 25, TABS_WIDTH, TABS_HEIGHT, 256, 256);
            // The label is the current tab's name with its first letter capitalized.
            String tab = StringUtils.capitalize(tabs.get(currentTab));
            // The label is centered on x = 116, the midpoint between the left arrow's left edge at
            // 48 and the right arrow's right edge at 175 + 9 = 184.
            int tabX = leftPos + 116 - (font.width(tab) / 2);
            guiGraphics.drawString(font, tab, tabX, topPos + TABS_TOP, 0xFFB0B0B0, false);
        }
        // Highlighted buttons
        switch (currentButton) {
            // Pressed sprites reuse the normal positions with U shifted right. They are drawn
            // after the normal sprites so they cover them.
            case TABS_LEFT -> guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + TABS_LEFT, topPos + TABS_TOP,
                    238, 16, TABS_WIDTH, TABS_HEIGHT, 256, 256);
            case TABS_RIGHT -> guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + TABS_LEFT + TABS_HSPACING, topPos + TABS_TOP,
                    238, 25, TABS_WIDTH, TABS_HEIGHT, 256, 256);
            case ELEV_UP -> guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + ELEV_LEFT, topPos + ELEV_TOP,
                    238, 0, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT, 256, 256);
            case ELEV_DOWN -> guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + ELEV_LEFT, topPos + ELEV_TOP + ELEV_ARROW_VSPACING,
                    238, 8, ELEV_ARROW_WIDTH, ELEV_ARROW_HEIGHT, 256, 256);
            case ELEV_CURSOR -> guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + ELEV_LEFT, topPos + ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing,
                    247, 55, ELEV_CURSOR_WIDTH, ELEV_CURSOR_HEIGHT, 256, 256);
            case CLOSE -> guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + CLOSE_LEFT, topPos + CLOSE_TOP,
                    236, 34, CLOSE_WIDTH, CLOSE_HEIGHT, 256, 256);
            default -> {}
        }
        // Crafting button running lines
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + CRAFTING_LEFT + 32, topPos + CRAFTING_TOP,
                craftUV[0], craftUV[1], 17, 13, 256, 256);
        // Highlighted slot
        if (lastSlotClicked != null) {
            // The 22×22 frame starts 5 px left of and 2 px above the 16×16 slot, so it surrounds
            // the slot.
            guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + lastSlotClicked.x - 5, topPos + lastSlotClicked.y - 2,
                    cursorUV[0], cursorUV[1], 22, 22, 256, 256);
        }
        // Renders colors and crafting bar
        if (menu instanceof DecobenchScreenHandler handler) {
            // Each bar's empty top part is ceil(25 − c/256 × 25). For example, c = 128 gives
            // ceil(12.5) = 13, so 12 px are filled. c = 0 gives 25, an empty bar, and c = 255
            // gives ceil(0.098) = 1, so 24 px are filled.
            int[] colorsDisplay = {
                (int) Math.ceil(COLORS_MAX_HEIGHT - ((handler.colors[0] / 256.0F) * COLORS_MAX_HEIGHT)),
                (int) Math.ceil(COLORS_MAX_HEIGHT - ((handler.colors[1] / 256.0F) * COLORS_MAX_HEIGHT)),
                (int) Math.ceil(COLORS_MAX_HEIGHT - ((handler.colors[2] / 256.0F) * COLORS_MAX_HEIGHT))
            };
            // Draw colors
            guiGraphics.fill(leftPos + COLORS_LEFT, topPos + COLORS_TOP + colorsDisplay[0],
                    leftPos + (COLORS_LEFT + COLORS_SPACING), topPos + COLORS_TOP + COLORS_HEIGHT, -65536);
            // The three bars sit side by side, each 9 px wide, and every bar ends at the same
            // bottom row, COLORS_TOP + 25.
            guiGraphics.fill(leftPos + COLORS_LEFT + COLORS_SPACING, topPos + COLORS_TOP + colorsDisplay[1],
                    leftPos + (COLORS_LEFT + (2 * COLORS_SPACING)), topPos + COLORS_TOP + COLORS_HEIGHT, -16711936);
            guiGraphics.fill(leftPos + COLORS_LEFT + (2 * COLORS_SPACING), topPos + COLORS_TOP + colorsDisplay[2],
                    leftPos + (COLORS_LEFT + (3 * COLORS_SPACING)), topPos + COLORS_TOP + COLORS_HEIGHT, -16776961);
            // Is crafting on
            if (handler.crafting[0] == 1) {
                // The lit crafting button is drawn only while the handler reports crafting on.
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + CRAFTING_LEFT, topPos + CRAFTING_TOP,
                        205, 11, CRAFTING_WIDTH, CRAFTING_HEIGHT, 256, 256);
                // Crafting bar
                int craftingProgress = (int) Math.ceil((handler.crafting[1] / 40.0F) * CRAFTING_MAX_LENGTH);
                // Progress is ceil(crafting[1] / 40 × 60). For example, crafting[1] = 20 fills 30
                // px and 40 fills the full 60. The fill sits one pixel inside the bar's frame.
                guiGraphics.fill(leftPos + CRAFTING_BAR_LEFT + 1, topPos + CRAFTING_BAR_TOP + 1,
                        leftPos + CRAFTING_BAR_LEFT + 1 + craftingProgress, topPos + CRAFTING_BAR_TOP + CRAFTING_BAR_HEIGHT - 1, -256);
                // The frame is drawn after the fill so its border covers the edges of the fill.
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + CRAFTING_BAR_LEFT, topPos + CRAFTING_BAR_TOP,
                        171, 141, CRAFTING_BAR_WIDTH, CRAFTING_BAR_HEIGHT, 256, 256);
            }
            // Raw Material
            if (handler.rawMaterial[0] > 0) {
                // The material icon and count appear only when the count is above zero.
                guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + RAW_MATERIAL_LEFT, topPos + RAW_MATERIAL_TOP,
                        203, 92, RAW_MATERIAL_WIDTH, RAW_MATERIAL_HEIGHT, 256, 256);
                String msg = String.valueOf(handler.rawMaterial[0]);
                // The count is centered under the icon: x = 15 + 7 − width/2, placed just below
                // the 16 px icon.
                guiGraphics.drawString(font, msg, leftPos + (RAW_MATERIAL_LEFT + (RAW_MATERIAL_WIDTH / 2)) - (font.width(msg) / 2),
                        topPos + RAW_MATERIAL_TOP + RAW_MATERIAL_HEIGHT, 0xFFFFFFFF, false);
            }
        }
        // Player stand
        guiGraphics.blit(RenderPipelines.GUI_TEXTURED, DECOBENCH_TEXTURE, leftPos + 7, topPos + 53,
                203, 108, 30, 33, 256, 256);
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ClickType actionType) {
        // Clicks on slot ids below 11 go to normal container handling, and any click type is
        // turned into a plain PICKUP.
        if (slotId < 11) {
            super.slotClicked(slot, slotId, button, ClickType.PICKUP);
        } else if (slot != null && slot.hasItem()) {
            lastSlotClicked = slot;
            cursorTimer = 0;
            // Clicks on higher slots don't move the item. They mark the slot as selected, restart
            // the blink, and send the clicked stack to the server; empty slots are ignored.
            DecocraftPacketHandler.sendToServer(new CDecobenchClick(slot.getItem()));
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mx, int my) {
        // Intentionally empty to prevent vanilla label rendering
    }

    @Override
    protected void renderTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Check if hovering over slots
        Slot hoveredSlot = null;
        // The first slot in menu order whose 16×16 box contains the mouse wins.
        for (Slot slot : ((DecobenchScreenHandler) this.menu).slots) {
            int slotX = this.leftPos + slot.x;
            int slotY = this.topPos + slot.y;
            if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) {
                hoveredSlot = slot;
                break;
            }
        }
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            ItemStack stack = hoveredSlot.getItem();
            // Only DecoBlockItem stacks get this custom tooltip. Other items fall through to the
            // color and material checks and then to the default tooltip.
            if (stack.getItem() instanceof DecoBlockItem decoItem) {
                List<Component> tooltip = new ArrayList<>();
                tooltip.add(stack.getHoverName());
                int red = decoItem.getRed();
                int green = decoItem.getGreen();
                int blue = decoItem.getBlue();
                // The RGB line appears only when all three components are non-negative, so a
                // negative value in any one of them hides the whole line.
                if (red >= 0 && green >= 0 && blue >= 0) {
                    tooltip.add(Component.literal(""));
                    tooltip.add(Component.literal("§cR§2G§9B§r: §c" + red + "§r §2" + green + "§r §9" + blue + "§r"));
                }
                int material = decoItem.getMaterial();
                // The materials line is added only for a positive count.
                if (material > 0) {
                    tooltip.add(Component.literal("Materials: " + material));
                }
                guiGraphics.setComponentTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
                // Returning here stops the color and material tooltips below from also being
                // queued for this frame.
                return;
            }
        }
        // Check if hovering over color indicators
        if (this.menu instanceof DecobenchScreenHandler handler) {
            // Mouse coordinates are made relative to the texture so they can be compared with the
            // layout constants.
            int relX = mouseX - this.leftPos;
            int relY = mouseY - this.topPos;
            
            // Check color indicators area (COLORS_LEFT=9, COLORS_TOP=54, width=27, height=25)
            if (relX >= COLORS_LEFT && relX <= COLORS_LEFT + (3 * COLORS_SPACING) && 
                relY >= COLORS_TOP && relY <= COLORS_TOP + COLORS_HEIGHT) {
                // The bounds are inclusive, so the hover area covers x 9..36 and y 54..79 relative
                // to the texture.
                List<Component> tooltip = new ArrayList<>();
                tooltip.add(Component.literal("§cRed§r: §c" + handler.colors[0] + "§r"));
                tooltip.add(Component.literal("§2Green§r: §2" + handler.colors[1] + "§r"));
                tooltip.add(Component.literal("§9Blue§r: §9" + handler.colors[2] + "§r"));
                guiGraphics.setComponentTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
                return;
            }
            
            // Check raw material area (RAW_MATERIAL_LEFT=15, RAW_MATERIAL_TOP=107, width=14, height=16)
            if (relX >= RAW_MATERIAL_LEFT && relX <= RAW_MATERIAL_LEFT + RAW_MATERIAL_WIDTH && 
                relY >= RAW_MATERIAL_TOP && relY <= RAW_MATERIAL_TOP + RAW_MATERIAL_HEIGHT) {
                // The hover area is inclusive too, covering x 15..29 and y 107..123. It shows the
                // count even when it is zero, although the icon is then hidden.
                List<Component> tooltip = new ArrayList<>();
                tooltip.add(Component.literal("Materials: " + handler.rawMaterial[0]));
                guiGraphics.setComponentTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
                return;
            }
        }
        
        // When no custom tooltip applied, the default container tooltip runs.
        super.renderTooltip(guiGraphics, mouseX, mouseY);
    }

    // Mouse Events
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Only the left button runs the hit tests; other buttons go straight to super.
        if (button == 0) {
            final double mx = mouseX - leftPos;
            final double my = mouseY - topPos;
            // The tests run in order, and the first one that matches wins. All bounds are
            // inclusive, and the tab arrows are disabled in search mode.
            if (!searchMode && mx >= TABS_LEFT && mx <= TABS_LEFT + TABS_WIDTH && my >= TABS_TOP && my <= TABS_TOP + TABS_HEIGHT) {
                currentButton = Button.TABS_LEFT;
                currentTab--;
                // The index wraps around: going left from tab 0 selects the last tab.
                if (currentTab < 0) currentTab = this.tabs.size() - 1;
                // Changing tab always resets the scroll position to the top.
                updateTab(this.tabs.get(currentTab), 0.0F);
            } else if (!searchMode && mx >= TABS_LEFT + TABS_HSPACING && mx <= TABS_LEFT + TABS_HSPACING + TABS_WIDTH && my >= TABS_TOP && my <= TABS_TOP + TABS_HEIGHT) {
                currentButton = Button.TABS_RIGHT;
                currentTab++;
                if (currentTab >= this.tabs.size()) currentTab = 0;
                updateTab(this.tabs.get(currentTab), 0.0F);
            } else if (mx >= ELEV_LEFT && mx <= ELEV_LEFT + ELEV_ARROW_WIDTH && my >= ELEV_TOP && my <= ELEV_TOP + ELEV_ARROW_HEIGHT) {
                // This only marks the arrow as pressed; the actual scrolling happens in
                // containerTick on each tick.
                currentButton = Button.ELEV_UP;
            } else if (mx >= ELEV_LEFT && mx <= ELEV_LEFT + ELEV_ARROW_WIDTH && my >= ELEV_TOP + ELEV_ARROW_VSPACING && my <= ELEV_TOP + ELEV_ARROW_VSPACING + ELEV_ARROW_HEIGHT) {
                currentButton = Button.ELEV_DOWN;
            } else if (mx >= ELEV_LEFT + 1 && mx <= ELEV_LEFT + 1 + ELEV_MAIN_WIDTH - 2 && my >= ELEV_TOP + ELEV_CURSOR_VSPACING && my <= ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing) {
                // This region is the track from row 48 down to the cursor's top row. Because this
                // test runs before the cursor test, a click on the cursor's top row pages up
                // instead of grabbing the cursor.
                currentButton = Button.ELEV_MAIN_TOP;
            } else if (mx >= ELEV_LEFT + 1 && mx <= ELEV_LEFT + 1 + ELEV_MAIN_WIDTH - 2 && my >= ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing + ELEV_CURSOR_HEIGHT && my <= ELEV_TOP + ELEV_MAIN_VSPACING + ELEV_MAIN_HEIGHT) {
                // This region is the track from just below the cursor down to row 96.
                currentButton = Button.ELEV_MAIN_BOTTOM;
            } else if (mx >= ELEV_LEFT && mx <= ELEV_LEFT + ELEV_CURSOR_WIDTH && my >= ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing && my <= ELEV_TOP + ELEV_CURSOR_VSPACING + elevCurVSpacing + ELEV_CURSOR_HEIGHT) {
                // Grabbing the cursor lets mouseDragged move the list.
                currentButton = Button.ELEV_CURSOR;
            } else if (mx >= CLOSE_LEFT && mx <= CLOSE_LEFT + CLOSE_WIDTH && my >= CLOSE_TOP && my <= CLOSE_TOP + CLOSE_HEIGHT) {
                currentButton = Button.CLOSE;
                this.onClose();
            } else if (mx >= CRAFTING_LEFT && mx <= CRAFTING_LEFT + CRAFTING_WIDTH && my >= CRAFTING_TOP && my <= CRAFTING_TOP + CRAFTING_HEIGHT) {
                currentButton = Button.CRAFTING;
                if (menu instanceof DecobenchScreenHandler handler) {
                    // The crafting flag is toggled locally before the server confirms, so the lit
                    // button and lights react at once. The new value is then sent to the server.
                    handler.crafting[0] = (handler.crafting[0] == 0 ? 1 : 0);
                    DecocraftPacketHandler.sendToServer(new CDecobenchCraft(handler.crafting[0]));
                }
            } else if (mx >= SEARCH_LEFT && mx <= SEARCH_LEFT + SEARCH_WIDTH && my >= SEARCH_TOP && my <= SEARCH_TOP + SEARCH_HEIGHT) {
                currentButton = Button.SEARCH;
                if (searchMode) {
                    // Leaving search mode restores the saved tab. currentTab never changed, so the
                    // tab label still matches it.
                    searchMode = false;
                    updateTab(prevTab, 0.0F);
                } else {
                    searchMode = true;
                    // Entering search mode saves the current tab, shows "all", and sends the
                    // current box text so the server filters with it.
                    prevTab = this.tabs.get(currentTab);
                    updateTab("all", 0.0F);
                    if (searchBox != null) {
                        DecocraftPacketHandler.sendToServer(new CDecobenchSearch(searchBox.getValue()));
                    }
                }
            } else {
                // Clicks anywhere else clear any held control.
                currentButton = Button.NONE;
            }
        }
        // super is always called, so clicks on slots still reach slotClicked.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            // Releasing the left button ends auto-repeat in containerTick and any cursor drag.
            currentButton = Button.NONE;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (event.button() == 0 && currentButton == Button.ELEV_CURSOR) {
            // Dragging moves the list by twice the vertical mouse delta. Dragging down 1 px passes
            // −2, which raises the offset by 2/i; with i = 4 that is 0.5.
            scrolled(-deltaY * 2.0D);
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    public boolean mouseScrolled(double mx, double my, double wheel, double amount) {
        // When the handler says the list can't scroll, false is returned so the event is left
        // unhandled.
        if (!canScroll()) return false;
        this.scrolled(amount);
        return true;
    }

    private void scrolled(double amount) {
        if (menu instanceof DecobenchScreenHandler handler) {
            // i is the item row count rounded up, in rows of 7, minus 4. For example, 50 items
            // give ceil(50/7) = 8 rows, so i = 4, and one wheel step moves the offset by 0.25.
            int i = (handler.getItemsSize() + 7 - 1) / 7 - 4;
            this.scrollOffset = (float) (this.scrollOffset - amount / (double) i);
            this.scrollOffset = Mth.clamp(this.scrollOffset, 0.0F, 1.0F);
            // The offset is turned into cursor pixels. For example, an offset of 0.5 gives 0.5 ×
            // 42 = 21.
            elevCurVSpacing = (int) (this.scrollOffset * (ELEV_MAIN_HEIGHT - ELEV_CURSOR_HEIGHT - 1));
            // The handler scrolls before the click is sent again. The stack sent is therefore
            // whatever now sits in the selected slot, so the selection follows the slot position,
            // not the item.
            handler.scrollTo(this.scrollOffset);
            DecocraftPacketHandler.sendToServer(new CDecobenchScroll(scrollOffset));
            if (lastSlotClicked != null && lastSlotClicked.hasItem()) {
                DecocraftPacketHandler.sendToServer(new CDecobenchClick(lastSlotClicked.getItem()));
            }
        }
    }

    private void updateTab(String tab, float scroll) {
        if (this.menu instanceof DecobenchScreenHandler handler) {
            // The handler loads the tab's items and is scrolled before any packet is sent, so the
            // client view updates first.
            handler.getTabItems(tab);
            handler.scrollTo(scroll);
        }
        this.scrollOffset = scroll;
        // The offset is set to the target before scrolled runs. With scroll = 0, scrolled only
        // clamps the value, resets the cursor to the top, and sends the scroll and click packets.
        this.scrolled(scroll);
        DecocraftPacketHandler.sendToServer(new CDecobenchSelectTab(tab, scroll));
        // The server gets the tab selection first and then the scroll value.
        DecocraftPacketHandler.sendToServer(new CDecobenchScroll(scroll));
    }

    private boolean canScroll() {
        if (this.menu instanceof DecobenchScreenHandler handler) {
            // The menu decides whether scrolling is possible; any other menu type can't scroll.
            return handler.canScroll();
        } else {
            return false;
        }
    }

    // Search Box
    @Override
    public boolean charTyped(CharacterEvent event) {
        // In search mode, every character goes to the box. The local filter is applied first, the
        // same text is sent to the server, and true is returned so the character goes nowhere
        // else.
        if (searchMode && searchBox != null) {
            searchBox.charTyped(event);
            if (this.menu instanceof DecobenchScreenHandler handler) {
                handler.search(searchBox.getValue());
            }
            DecocraftPacketHandler.sendToServer(new CDecobenchSearch(searchBox.getValue()));
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256) { // ESC key
            // The container is closed through the player, so the server is told as well. This
            // happens in search mode too.
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.closeContainer();
            }
            return true;
        } else if (searchMode && searchBox != null) {
            // Other keys in search mode also edit the box and filter again. They are consumed, so
            // they never reach the container screen's own key handling.
            searchBox.keyPressed(event);
            if (this.menu instanceof DecobenchScreenHandler handler) {
                handler.search(searchBox.getValue());
            }
            DecocraftPacketHandler.sendToServer(new CDecobenchSearch(searchBox.getValue()));
            return true;
        }
        return super.keyPressed(event);
    }

    // Enable tooltips of items
    @Override
    public Slot getSlotUnderMouse() {
        // Hover is tested with the mouse-handler position scaled to GUI coordinates, and the first
        // slot whose 16x16 box contains it is returned.
        double scaledX = minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
        double scaledY = minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
        // Slots are checked in menu order, so where boxes overlap, the lower index wins.
        for (int i = 0; i < ((DecobenchScreenHandler) menu).slots.size(); i++) {
            Slot slot = ((DecobenchScreenHandler) menu).slots.get(i);
            if (isHovering(slot.x, slot.y, 16, 16, scaledX, scaledY)) {
                return slot;
            }
        }
        // null means the mouse is over no slot.
        return null;
    }

}
