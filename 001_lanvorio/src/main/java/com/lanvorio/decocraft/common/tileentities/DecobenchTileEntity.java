/*
 * Runs a one-slot crafting bench on the server. Every tenth tick it takes one dye or raw-material
 * item from the input container and adds it to integer red, green, blue and material stocks. While
 * the craft flag is 1, it spends those stocks on the DecoBlockItem set through setPendingCrafting
 * and puts a copy in the result container after 40 consecutive qualifying ticks. Both containers
 * forward their change notifications to this block entity, whose setChanged marks the chunk
 * unsaved and pushes a block update to clients. saveNBTCustom writes the stocks, flag, timer,
 * current target and both slots for disk saves and client update tags alike, and loadAdditional
 * reads them back.
 */
package com.lanvorio.decocraft.common.tileentities;

import com.lanvorio.decocraft.common.ModuleItems;
import com.lanvorio.decocraft.common.ModuleTileEntities;
import com.lanvorio.decocraft.common.items.DecoBlockItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class DecobenchTileEntity extends BlockEntity {

    /**
     * Upper bound for each colour stock. A dye is accepted only when all three channels stay at or
     * below it, compared after the int is widened to float.
     */
    public static final float COLORS_MAX = 256f;
    /**
     * Upper bound for the raw material stock, which is checked one unit at a time.
     */
    public static final float RAW_MATERIAL_MAX = 128f;
    /**
     * Number of consecutive qualifying ticks craftingTimer must reach before a craft completes.
     */
    public static final float CRAFTING_TIME = 40f;


    /**
     * Single output slot. Overriding setChanged routes every slot change, including the setItem
     * calls from tick and loadAdditional, into this block entity's setChanged.
     */
    private final SimpleContainer result = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            DecobenchTileEntity.this.setChanged();
        }
    };

    /**
     * Single input slot that takes dyes or raw material. Its changes are forwarded the same way as
     * the result slot's.
     */
    private final SimpleContainer input = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            DecobenchTileEntity.this.setChanged();
        }
    };

    /**
     * Target requested from outside. tick copies it into currentCrafting whenever that is empty.
     * It is neither cleared by tick nor saved to NBT.
     */
    private ItemStack pendingCrafting = ItemStack.EMPTY;
    /**
     * Stack being crafted right now. tick compares it by identity with ItemStack.EMPTY, so only
     * that constant counts as idle there.
     */
    private ItemStack currentCrafting = ItemStack.EMPTY;

    private int colorRed = 0;
    private int colorGreen = 0;
    private int colorBlue = 0;
    private int rawMaterial = 0;

    /**
     * Tick counter used only to pace input consumption. It wraps to 0 every 10 ticks and is not
     * persisted.
     */
    private int timer = 0;
    /**
     * Crafting flag. tick advances a craft only while it equals 1, and sets it back to 0 after
     * completion or on any failed check.
     */
    private int craft = 0;
    private int craftingTimer = 0;

    /**
     * True only inside loadAdditional, where it makes setChanged skip the save and sync work
     * triggered by the containers' setItem.
     */
    private boolean isLoading = false;

    public DecobenchTileEntity(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState state) {
        super(blockEntityType, pos, state);
    }

    /**
     * Convenience constructor that uses the registered DECOBENCH type.
     */
    public DecobenchTileEntity(BlockPos pos, BlockState state) {
        this(ModuleTileEntities.DECOBENCH.get(), pos, state);
    }

    /**
     * Static ticker entry. All stock and crafting changes happen on the server only.
     */
    public static void tick(Level world, BlockPos pos, BlockState state, DecobenchTileEntity be) {
        if( world.isClientSide() ) {
            return;
        }

        be.timer++;

        // At most one input item is consumed per 10 ticks: when timer reaches 10 it is reset to 0
        // and the slot is checked.
        if( be.timer % 10 == 0) {
            be.timer = 0;
            ItemStack input = be.input.getItem(0);
            if( input.getItem() instanceof DyeItem ) {
                // Dye names with no enum entry fall back to BLACK, and BLACK is skipped below, so
                // such dyes and black dye stay in the slot.
                Color color = Color.byName(((DyeItem) input.getItem()).getDyeColor().getName(), Color.BLACK );
                if( color != Color.BLACK ) {
                    // All three channels must fit or nothing is added. For example, red at 250
                    // plus a red dye's 12 gives 262, which is above 256, so the dye is kept.
                    if( be.colorRed + color.getRed () <= COLORS_MAX &&
                        be.colorGreen + color.getGreen () <= COLORS_MAX &&
                        be.colorBlue + color.getBlue () <= COLORS_MAX ) {
                        // The slot's stack is shrunk in place and then set again, which fires the
                        // container's setChanged and so saves and syncs. A count that reaches 0
                        // leaves an empty stack.
                        input.setCount( input.getCount() - 1 );
                        be.input.setItem(0, input );
                        be.colorRed += color.getRed();
                        be.colorGreen += color.getGreen();
                        be.colorBlue += color.getBlue();
                    }
                }
            } else if( input.getItem() == ModuleItems.RAW_MATERIAL.get()) {
                // Each raw material item adds one unit, up to 128.
                if(be.rawMaterial + 1 <= RAW_MATERIAL_MAX ) {
                    input.setCount( input.getCount() - 1 );
                    be.input.setItem(0, input );
                    be.rawMaterial += 1;
                }
            }
        }

        // Picks up the pending request. Because pendingCrafting is not reset here, it is copied
        // again on every tick after currentCrafting has been cleared.
        if( be.currentCrafting == ItemStack.EMPTY && be.pendingCrafting != ItemStack.EMPTY ) {
            be.currentCrafting = be.pendingCrafting;
        }

        // Crafting needs the flag at 1, a DecoBlockItem target and an empty result slot. Otherwise
        // the else branch clears the target, timer and flag on every tick.
        if( be.craft == 1 && be.currentCrafting != ItemStack.EMPTY && be.currentCrafting.getItem() instanceof DecoBlockItem && be.result.getItem(0).isEmpty() ) {
            DecoBlockItem toCraft = (DecoBlockItem) be.currentCrafting.getItem();

            // Each required colour must be non-negative and within stock, and the material cost
            // must be within stock. Any shortfall cancels the craft instead of pausing it.
            if( toCraft.getRed() <= be.colorRed && toCraft.getRed() >= 0 &&
                toCraft.getGreen() <= be.colorGreen && toCraft.getGreen() >= 0 &&
                toCraft.getBlue() <= be.colorBlue && toCraft.getBlue() >= 0 &&
                toCraft.getMaterial() <= be.rawMaterial ) {
                // The timer counts only ticks where every check passes, so any interruption
                // restarts it at 0.
                be.craftingTimer++;
                if( be.craftingTimer >= CRAFTING_TIME ) {
                    // Stocks are deducted only at completion. For example, a cost of 12 red taken
                    // on the 40th tick from a stock of 30 leaves 18.
                    be.colorRed -= toCraft.getRed();
                    be.colorGreen -= toCraft.getGreen();
                    be.colorBlue -= toCraft.getBlue();
                    be.rawMaterial -= toCraft.getMaterial();
                    be.craftingTimer = 0;
                    be.craft = 0;
                    
                    // Place crafted item in result slot
                    System.out.println("DecobenchTileEntity: Crafting complete! Placing item in result slot: " + be.currentCrafting);
                    // A copy goes into the slot, so the result stack is not the same object as
                    // currentCrafting.
                    be.result.setItem(0, be.currentCrafting.copy());
                    be.currentCrafting = ItemStack.EMPTY;
                    be.setChanged(); // Mark for save
                    System.out.println("DecobenchTileEntity: Result slot now contains: " + be.result.getItem(0));
                }
            } else {
                be.currentCrafting = ItemStack.EMPTY;
                be.craftingTimer = 0;
                be.craft = 0;
            }
        } else {
            be.currentCrafting = ItemStack.EMPTY;
            be.craftingTimer = 0;
            be.craft = 0;
        }
    }

    @Override
    protected void loadAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.loadAdditional(nbt, registryLookup);
        
        System.out.println("<<<<<< DecobenchTE.loadAdditional CALLED at " + this.worldPosition);
        System.out.println("<<<<<< NBT contains keys: " + nbt.getAllKeys());
        System.out.println("<<<<<< NBT has 'result' tag: " + nbt.contains("result"));
        if (nbt.contains("result")) {
            System.out.println("<<<<<< Result NBT content: " + nbt.getCompound("result"));
        }
        
        // This flag must be set before the setItem calls below, because each of them reaches
        // setChanged through the container overrides.
        isLoading = true; // Prevent setChanged() from triggering save during load
        
        this.colorRed = nbt.getInt("color_red");
        this.colorGreen = nbt.getInt("color_green");
        this.colorBlue = nbt.getInt("color_blue");
        this.rawMaterial = nbt.getInt("raw_material");
        this.craft = nbt.getInt("craft");
        this.craftingTimer = nbt.getInt("crafting_timer");
        this.currentCrafting = ItemStack.parseOptional(registryLookup, nbt.getCompound("current_crafting"));
        
        ItemStack resultItem = ItemStack.parseOptional(registryLookup, nbt.getCompound("result"));
        ItemStack inputItem = ItemStack.parseOptional(registryLookup, nbt.getCompound("input"));
        
        System.out.println("<<<<<< Parsed result ItemStack: " + resultItem);
        System.out.println("<<<<<< Parsed input ItemStack: " + inputItem);
        
        this.result.setItem(0, resultItem);
        this.input.setItem(0, inputItem);
        
        isLoading = false; // Re-enable setChanged()
        
        System.out.println("<<<<<< loadAdditional COMPLETE - result=" + resultItem + ", input=" + inputItem + 
                          ", colors=" + colorRed + "," + colorGreen + "," + colorBlue + ", material=" + rawMaterial);
    }

    /**
     * Override setChanged() to automatically mark the block entity for save when inventory changes.
     */
    @Override
    public void setChanged() {
        // The base call still runs during load; only the extra work below is skipped.
        super.setChanged();
        
        // Don't try to sync during load or on client side
        if (isLoading || this.level == null || this.level.isClientSide) {
            return;
        }
        
        System.out.println("DecobenchTE.setChanged(): Marking for save at " + this.worldPosition + " - result slot: " + result.getItem(0));
        
        // Tell Minecraft to save this block entity's data
        this.level.blockEntityChanged(this.worldPosition);

        // Flags the chunk as needing to be written, in addition to the block entity change notice
        // above.
        this.level.getChunkAt(this.worldPosition).setUnsaved(true);
        
        // Flag 3 combines the block-update and send-to-clients flags. With identical old and new
        // states, the visible effect is that clients receive this entity's update packet.
        this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), getBlockState(), 3); 
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries the tag from getUpdateTag, so clients receive the stocks and slot
        // contents written by saveNBTCustom.
        return ClientboundBlockEntityDataPacket.create(this);
    }
    
    @Override
    protected void saveAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.saveAdditional(nbt, registryLookup);
        // Disk saves and client syncs share one writer, so both carry the same keys.
        saveNBTCustom(nbt, registryLookup);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        CompoundTag nbt = super.getUpdateTag(registryLookup);
        saveNBTCustom(nbt, registryLookup);
        return nbt;
    }

    /**
     * Always writes the integer stocks and counters, but writes stacks only when they are
     * non-empty. loadAdditional reads a missing stack key as an empty stack.
     */
    private void saveNBTCustom(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        System.out.println(">>>>>> DecobenchTE.saveNBTCustom CALLED at " + this.worldPosition);
        System.out.println(">>>>>> Current result slot contents: " + result.getItem(0));
        System.out.println(">>>>>> Current input slot contents: " + input.getItem(0));
        
        nbt.putInt("color_red", colorRed);
        nbt.putInt("color_green", colorGreen);
        nbt.putInt("color_blue", colorBlue);
        nbt.putInt("raw_material", rawMaterial);
        nbt.putInt("craft", craft);
        nbt.putInt("crafting_timer", craftingTimer);
        if (!this.currentCrafting.isEmpty())
        {
            nbt.put("current_crafting", this.currentCrafting.save(registryLookup));
            System.out.println(">>>>>> Saved currentCrafting: " + currentCrafting);
        }
        if (!this.result.getItem(0).isEmpty())
        {
            nbt.put("result", this.result.getItem(0).save(registryLookup));
            System.out.println(">>>>>> Saved result to NBT: " + result.getItem(0));
        } else {
            System.out.println(">>>>>> Result slot is EMPTY, not saving to NBT");
        }
        if (!this.input.getItem(0).isEmpty())
        {
            nbt.put("input", this.input.getItem(0).save(registryLookup));
            System.out.println(">>>>>> Saved input to NBT: " + input.getItem(0));
        }
        
        System.out.println(">>>>>> saveNBTCustom COMPLETE - NBT keys: " + nbt.getAllKeys());
    }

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

    public SimpleContainer getInput() {
        return input;
    }

    public SimpleContainer getResult() {
        return result;
    }
    
    /**
     * Goes through the container, so it triggers the same save and sync as any other slot change.
     */
    public void setResult(ItemStack stack)
    {
        this.result.setItem(0, stack);
    }
    
    public int getCraft() {
        return craft;
    }

    /**
     * tick crafts only while this value is 1 and resets it to 0 when a craft finishes or is
     * blocked.
     */
    public void setCraft(int craft) {
        this.craft = craft;
    }

    public int getCraftingTimer() {
        return craftingTimer;
    }

    /**
     * A null argument is stored as ItemStack.EMPTY, which keeps the identity checks in tick
     * consistent.
     */
    public void setPendingCrafting(ItemStack pendingCrafting) {
        this.pendingCrafting = pendingCrafting == null ? ItemStack.EMPTY : pendingCrafting;
    }

    /**
     * Per-dye amounts added to the red, green and blue stocks, looked up by the dye colour's name.
     */
    private enum Color{
        WHITE (  0,    "white",4,4,4),
        GRAY (  7,     "gray",2,2,2),
        LIGHT_GRAY (  8,"light_gray",1,1,1),
        BLACK ( 15,    "black",0,0,0),
        ORANGE (  1,   "orange",6,3,1),
        MAGENTA (  2,  "magenta",6,0,6),
        LIGHT_BLUE (  3, "light_blue",1,3,6),
        YELLOW (  4,   "yellow",6,6,0),
        LIME (  5,     "lime",1,6,0),
        PINK (  6,     "pink",6,1,3),
        CYAN (  9,     "cyan",0,6,6),
        PURPLE ( 10,   "purple",3,0,3),
        BROWN ( 12,    "brown",1,1,0),
        BLUE ( 11,     "blue",0,0,12),
        GREEN ( 13,    "green",0,12,0),
        RED ( 14,      "red",12,0,0);

        private final int id;
        private final String name;
        private final int red;
        private final int green;
        private final int blue;

        private Color( int id, String name, int r, int g, int b ) {
            this.id = id;
            this.name = name;
            this.red = r;
            this.green = g;
            this.blue = b;
        }

        /**
         * Scans all constants in order and returns the first whose name matches, or fallback when
         * none does.
         */
        public static Color byName( String name, Color fallback ) {
            for(Color color : values()) {
                if( color.name.equals(name) ) {
                    return color;
                }
            }

            return fallback;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getRed() {
            return red;
        }

        public int getGreen() {
            return green;
        }

        public int getBlue() {
            return blue;
        }
    };

}
