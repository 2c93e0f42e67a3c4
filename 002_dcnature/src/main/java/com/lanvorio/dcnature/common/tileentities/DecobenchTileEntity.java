/*
 * Runs a bench that, on the server, absorbs dye and raw-material items from a one-slot input into
 * red, green, blue and material counters, then spends them to put a DecoBlockItem stack into a
 * one-slot result. A caller picks the target with setPendingCrafting and starts work with
 * setCraft(1). Each tick call copies the pending stack into currentCrafting, counts to
 * CRAFTING_TIME while the item's costs are covered, deducts them and places a copy in the result
 * slot. Both slot containers forward their change notices to method_5431, which, outside loading,
 * has the world resend this entity's data. Counters, craft state and slot stacks are written by
 * saveCustom and mirrored by method_16887.
 */
package com.lanvorio.dcnature.common.tileentities;

import com.lanvorio.dcnature.common.ModuleItems;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.items.DecoBlockItem;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1277;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * Deco Bench Tile Entity
 * 处理颜色组件存储、原材料存储和装饰方块合成
 */
public class DecobenchTileEntity extends class_2586 {
    // 颜色组件最大值 0-256
    public static final float COLORS_MAX = 256F;
    // 原材料最大值
    public static final float RAW_MATERIAL_MAX = 128F;
    // 合成所需时间 40 ticks
    public static final float CRAFTING_TIME = 40F;

    // 颜色类型定义
    private enum Color {
        /**
         * Each constant pairs a dye id with the amount one dye item adds to the red, green and
         * blue counters, e.g. one orange dye adds 6, 3 and 1.
         */
        WHITE(0, "white", 4, 4, 4),
        GRAY(7, "gray", 2, 2, 2),
        LIGHT_GRAY(8, "light_gray", 1, 1, 1),
        BLACK(15, "black", 0, 0, 0),
        ORANGE(1, "orange", 6, 3, 1),
        MAGENTA(2, "magenta", 6, 0, 6),
        LIGHT_BLUE(3, "light_blue", 1, 3, 6),
        YELLOW(4, "yellow", 6, 6, 0),
        LIME(5, "lime", 1, 6, 0),
        PINK(6, "pink", 6, 1, 3),
        CYAN(9, "cyan", 0, 6, 6),
        PURPLE(10, "purple", 3, 0, 3),
        BROWN(12, "brown", 1, 1, 0),
        BLUE(11, "blue", 0, 0, 12),
        GREEN(13, "green", 0, 12, 0),
        RED(14, "red", 12, 0, 0);

        private final int id;
        private final String name;
        private final int red;
        private final int green;
        private final int blue;

        Color(int id, String name, int r, int g, int b) {
            this.id = id;
            this.name = name;
            this.red = r;
            this.green = g;
            this.blue = b;
        }
        
        /**
         * Linear match on the name string; an unmatched name returns the caller's fallback.
         */
        public static Color byName(String name, Color fallback) {
            for (Color color : values()) {
                if (color.name.equals(name)) {
                    return color;
                }
            }
            return fallback;
        }

        public int getId() { return id; }
        public String getName() { return name; }
        public int getRed() { return red; }
        public int getGreen() { return green; }
        public int getBlue() { return blue; }
    }

    // 结果Inventory (成品输出)
    private final class_1277 result = new class_1277(1) {
        // Forwarding the slot's change notice to the entity makes any slot write go through
        // method_5431 for saving and client resync. The input container does the same.
        @Override
        public void method_5431() {
            super.method_5431();
            DecobenchTileEntity.this.method_5431();
        }
    };
    // 输入Inventory (颜料输入区 / 原材料输入区)
    private final class_1277 input = new class_1277(1) {
        @Override
        public void method_5431() {
            super.method_5431();
            DecobenchTileEntity.this.method_5431();
        }
    };

    // 待合成的物品
    private class_1799 pendingCrafting = class_1799.field_8037;

    // 当前正在合成的物品
    private class_1799 currentCrafting = class_1799.field_8037;

    // 颜色组件 (0-256)
    private int colorRed = 0;
    private int colorGreen = 0;
    private int colorBlue = 0;

    // 原材料
    private int rawMaterial = 0;

    // 计时器 (用于处理输入)
    private int timer = 0;

    // 合成状态 (0=未合成, 1=合成中)
    private int craft = 0;

    // 合成计时器
    private int craftingTimer = 0;
    private boolean isLoading = false;

    public DecobenchTileEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public DecobenchTileEntity(class_2338 pos, class_2680 state) {
        this(ModuleTileEntities.DECOBENCH, pos, state);
    }

    /**
     * Returns at once on the client. Every tenth call absorbs at most one input item, then the
     * crafting step runs on every call.
     */
    public static void tick(class_1937 world, class_2338 pos, class_2680 state, DecobenchTileEntity be) {
        if (world.method_8608()) return;

        // 消耗输入物品 (每10tick)
        be.timer++;
        if (be.timer % 10 == 0) {
            be.timer = 0;

            // 从输入位获取颜料，增加颜色值
            class_1799 inputStackNonCraft = be.input.method_5438(0);

            if (inputStackNonCraft.method_7909() instanceof class_1769 dyeItem) {
                // A dye that byName cannot match falls back to BLACK. BLACK adds nothing and is
                // skipped, so such dyes, black included, stay in the slot.
                Color color = Color.byName(dyeItem.method_7802().method_7792(), Color.BLACK);

                if (color != Color.BLACK) {
                    // A dye is taken only if all three counters stay within COLORS_MAX. For
                    // example, red at 250 refuses a red dye (250 + 12 = 262 > 256) even with room
                    // in green and blue.
                    if (be.colorRed + color.getRed() <= COLORS_MAX &&
                        be.colorGreen + color.getGreen() <= COLORS_MAX &&
                        be.colorBlue + color.getBlue() <= COLORS_MAX) {

                        // 物品数量 -1
                        inputStackNonCraft.method_7939(inputStackNonCraft.method_7947() - 1);
                        // Writing the shrunk stack back raises the container's change notice and
                        // with it the client update.
                        be.input.method_5447(0, inputStackNonCraft);

                        // 更新颜色值
                        be.colorRed += color.getRed();
                        be.colorGreen += color.getGreen();
                        be.colorBlue += color.getBlue();
                    }
                }
            } else if (inputStackNonCraft.method_7909() == ModuleItems.RAW_MATERIAL) {
                // Absorbs one raw-material item per cycle, up to 128 stored.
                if (be.rawMaterial + 1 <= RAW_MATERIAL_MAX) {
                    inputStackNonCraft.method_7939(inputStackNonCraft.method_7947() - 1);
                    be.input.method_5447(0, inputStackNonCraft);
                    be.rawMaterial += 1;
                }
            }
        }

        // 同步待合成物品到当前合成 - 只在当前合成为空时才同步
        if (be.currentCrafting == class_1799.field_8037 && be.pendingCrafting != class_1799.field_8037) {
            be.currentCrafting = be.pendingCrafting;
        }

        // 合成逻辑
        if (be.craft == 1 && be.currentCrafting != class_1799.field_8037 && be.currentCrafting.method_7909() instanceof DecoBlockItem blockItem &&
            be.result.method_5438(0).method_7960()) {

            // Every colour cost must be non-negative and covered, and the material cost must be
            // covered. A shortfall cancels the run rather than waiting.
            if (blockItem.getRed() <= be.colorRed && blockItem.getRed() >= 0 &&
                blockItem.getGreen() <= be.colorGreen && blockItem.getGreen() >= 0 &&
                blockItem.getBlue() <= be.colorBlue && blockItem.getBlue() >= 0 &&
                blockItem.getMaterial() <= be.rawMaterial) {

                be.craftingTimer++;

                // Costs are deducted on the fortieth qualifying call; a cancel in between restarts
                // the count from zero.
                if (be.craftingTimer >= CRAFTING_TIME) {
                    // 扣除材料
                    be.colorRed -= blockItem.getRed();
                    be.colorGreen -= blockItem.getGreen();
                    be.colorBlue -= blockItem.getBlue();
                    be.rawMaterial -= blockItem.getMaterial();

                    // 完成合成
                    be.craftingTimer = 0;
                    be.craft = 0;
                    // A copy goes to the result slot so it shares no stack with the target.
                    be.result.method_5447(0, be.currentCrafting.method_7972());
                    be.currentCrafting = class_1799.field_8037;

                    // Counter changes are not container writes, so the entity reports its own
                    // change here.
                    be.method_5431();
                }
            } else {
                // 材料不足,取消合成
                be.currentCrafting = class_1799.field_8037;
                be.craftingTimer = 0;
                be.craft = 0;
            }
        } else {
            be.currentCrafting = class_1799.field_8037;
            be.craftingTimer = 0;
            be.craft = 0;
        }
    }

    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);

        // Keeps the change notices raised by the two slot writes below from reaching the world
        // mid-load.
        this.isLoading = true;

        // Missing keys read as 0 or an empty stack. pendingCrafting is neither saved nor loaded,
        // so after a reload only currentCrafting carries the run on.
        this.colorRed = view.method_71424("color_red", 0);
        this.colorGreen = view.method_71424("color_green", 0);
        this.colorBlue = view.method_71424("color_blue", 0);
        this.rawMaterial = view.method_71424("raw_material", 0);
        this.craft = view.method_71424("craft", 0);
        this.craftingTimer = view.method_71424("crafting_timer", 0);


        this.currentCrafting = view.method_71426("current_crafting", class_1799.field_49266).orElse(class_1799.field_8037);

        class_1799 resultStack = view.method_71426("result", class_1799.field_49266).orElse(class_1799.field_8037);
        class_1799 inputStack = view.method_71426("input", class_1799.field_49266).orElse(class_1799.field_8037);
        this.result.method_5447(0, resultStack);
        this.input.method_5447(0, inputStack);

        this.isLoading = false;
    }

    @Override
    public void method_5431() {
        super.method_5431();
        // Acts only on the server and outside loading: the world is given the position and the
        // unchanged cached state with flag 3 so the new data goes out.
        if (!isLoading && field_11863 != null && !field_11863.method_8608()) {
            field_11863.method_8524(field_11867);
            field_11863.method_8413(field_11867, this.method_11010(), this.method_11010(), 3);
        }
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);
        saveCustom(view);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registryLookup) {
        // Adds the same keys saveCustom writes, encoding stacks with the stack codec into NBT.
        // Empty stacks, and any stack that fails to encode, are left out.
        class_2487 nbt = super.method_16887(registryLookup);
        nbt.method_10569("color_red", this.colorRed);
        nbt.method_10569("color_green", this.colorGreen);
        nbt.method_10569("color_blue", this.colorBlue);
        nbt.method_10569("raw_material", this.rawMaterial);
        nbt.method_10569("craft", this.craft);
        nbt.method_10569("crafting_timer", this.craftingTimer);

        class_2509 nbtOps = class_2509.field_11560;
        if (!this.currentCrafting.method_7960()) {
            class_1799.field_49266.encodeStart(nbtOps, this.currentCrafting).result()
                    .ifPresent(tag -> nbt.method_10566("current_crafting", tag));
        }

        if (!this.result.method_5438(0).method_7960()) {
            class_1799.field_49266.encodeStart(nbtOps, this.result.method_5438(0)).result()
                    .ifPresent(tag -> nbt.method_10566("result", tag));
        }
        if (!this.input.method_5438(0).method_7960()) {
            class_1799.field_49266.encodeStart(nbtOps, this.input.method_5438(0)).result()
                    .ifPresent(tag -> nbt.method_10566("input", tag));
        }

        return nbt;
    }

    // WriteView-based writing
    private void saveCustom(class_11372 view) {
        view.method_71465("color_red", this.colorRed);
        view.method_71465("color_green", this.colorGreen);
        view.method_71465("color_blue", this.colorBlue);
        view.method_71465("raw_material", this.rawMaterial);
        view.method_71465("craft", this.craft);
        view.method_71465("crafting_timer", this.craftingTimer);

        if (!this.currentCrafting.method_7960()) {
            view.method_71468("current_crafting", class_1799.field_49266, this.currentCrafting);
        }
        if (!this.result.method_5438(0).method_7960()) {
            view.method_71468("result", class_1799.field_49266, this.result.method_5438(0));
        }
        if (!this.input.method_5438(0).method_7960()) {
            view.method_71468("input", class_1799.field_49266, this.input.method_5438(0));
        }
    }

    @Override
    public class_2596 method_38235() {
        return getUpdatePacket();
    }

    // Getters & Setters
    public int getColorRed() {
        return colorRed;
    }

    public int getColorGreen() {
        return colorGreen;
    }

    public int getColorBlue() {
        return colorBlue;
    }

    public int getRawMaterial() {
        return rawMaterial;
    }

    public class_1277 getInput() {
        return input;
    }

    public class_1277 getResult() {
        return result;
    }

    /**
     * Goes through the container, so it raises the change notice and the client update.
     */
    public void setResult(class_1799 result) {
        this.result.method_5447(0, result);
    }

    public int getCraft() {
        return craft;
    }

    /**
     * Setting 1 lets tick advance the craft. tick sets it back to 0 on finish, on a shortfall, or
     * whenever the target or the empty result slot is missing.
     */
    public void setCraft(int craft) {
        this.craft = craft;
    }

    public int getCraftingTimer() {
        return craftingTimer;
    }

    /**
     * Null becomes the empty constant, which tick's identity checks rely on.
     */
    public void setPendingCrafting(class_1799 pending) {
        this.pendingCrafting = (pending == null) ? class_1799.field_8037 : pending;
    }
}
