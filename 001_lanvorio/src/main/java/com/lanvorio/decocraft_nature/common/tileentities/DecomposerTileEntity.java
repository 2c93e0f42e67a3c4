/*
 * Runs a decomposer in which three single-slot containers hold the input, the fuel and the raw
 * material result. Each tick, a fuel item may be burnt into the currentFuel buffer, at most one
 * item per 11 ticks. While craft is 1 and the input qualifies, every fuelled tick advances
 * progress and burns 10 fuel, and every CRAFTING_TIME ticks input is turned into raw material.
 * Container edits and fuelled crafting ticks call setChanged, which on the server sends the new
 * data to clients; while loading, that send is suppressed.
 */
package com.lanvorio.decocraft_nature.common.tileentities;

import com.lanvorio.decocraft_nature.common.ModuleItems;
import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.items.DecoBlockItem;
import com.lanvorio.mods_nature.Mods;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class DecomposerTileEntity extends BlockEntity {
  /**
   * Fuelled ticks per crafting cycle; the int timer is compared against this float.
   */
  public static final float CRAFTING_TIME = 40;
  /**
   * Refuelling waits if an item would push currentFuel past this, except when the buffer is empty.
   */
  public static final float FUEL_MAX = 16000;

  /**
   * Each container passes its own setChanged on to the block entity, so inserting or removing
   * items both saves and syncs.
   */
  private final SimpleContainer input = new SimpleContainer(1) {
    public void setChanged() {
      super.setChanged();
      DecomposerTileEntity.this.setChanged();
    }
  };

  private final SimpleContainer result = new SimpleContainer(1) {
    public void setChanged() {
      super.setChanged();
      DecomposerTileEntity.this.setChanged();
    }
  };

  private final SimpleContainer fuel = new SimpleContainer(1) {
    public void setChanged() {
      super.setChanged();
      DecomposerTileEntity.this.setChanged();
    }
  };

  private int currentFuel = 0;
  /**
   * Ticks since a fuel item was last taken. It is not saved, so it restarts at 0 after loading.
   */
  private long fuelTimer = 0;

  /**
   * Crafting switch: 1 runs and any other value idles. The tick resets it to 0 when the main
   * crafting conditions fail.
   */
  private int craft = 0;
  private int craftingTimer = 0;

  /**
   * True only inside loadAdditional, where it stops setChanged from sending block updates.
   */
  private boolean isLoading = false;

  public DecomposerTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
    super(type, pos, state);
  }

  public DecomposerTileEntity(BlockPos pos, BlockState state) {
    this(ModuleTileEntities.DECOMPOSER.get(), pos, state);
  }

  // Used to register method reference to the BlockEntityTicker
  public static void tick(Level world, BlockPos pos, BlockState state, DecomposerTileEntity blockEntity) {
    blockEntity.fuelTimer++;
    // Add fuel to the decomposer if there's fuel item
    if (!blockEntity.fuel.isEmpty()) {
      // Example: after an item is burnt the timer is 0, so the next item is taken no sooner than
      // 11 ticks later.
      if (blockEntity.fuelTimer > 10) {
        Item item = blockEntity.fuel.getItem(0).getItem();
        int fuelValue = 0;

        ItemStack fuelStack = blockEntity.fuel.getItem(0);

        // Configured fuel item (or "#tag"); the built-in fuel list is only used when it's empty
        String whitelistItem = "minecraft:bone_meal";
        if (!whitelistItem.isEmpty()) {
          // A leading # marks a tag; the text after it is parsed as the tag id.
          if (whitelistItem.startsWith("#")) {
            TagKey<Item> fuelTag = TagKey.create(Registries.ITEM, Identifier.parse(whitelistItem.substring(1)));
            if (fuelStack.is(fuelTag)) {
              fuelValue = 1600;
            }
          } else {
            Item whitelistFuelItem = BuiltInRegistries.ITEM.getValue(Identifier.parse(whitelistItem));
            if (fuelStack.getItem() == whitelistFuelItem) {
              fuelValue = 1600;
            }
          }
        } else if (item == Items.COBBLESTONE) {
          fuelValue = 1600;
        } else if (item == Items.COAL || item == Items.CHARCOAL) {
          fuelValue = 1600;
        } else if (fuelStack.is(TagKey.create(Registries.ITEM, Identifier.parse("minecraft:logs")))
            || fuelStack.is(TagKey.create(Registries.ITEM, Identifier.parse("minecraft:planks")))) {
          fuelValue = 300;
        } else if (item == Items.WHEAT_SEEDS
                  || item == Items.BEETROOT_SEEDS
                  || item == Items.MELON_SEEDS
                  || item == Items.PUMPKIN_SEEDS
                  || item == Items.POTATO
                  || item == Items.CARROT
                  || item == Items.COCOA_BEANS
                  || item == Items.KELP
                  || item == Items.SWEET_BERRIES
                  || item == Items.GLOW_BERRIES) {
          fuelValue = 100;
        }

        // Example: at 14400 fuel, a 1600 item brings the buffer to exactly 16000 and is taken; at
        // 15000 it would reach 16600, so it waits until enough fuel is burnt.
        if (fuelValue > 0 && (blockEntity.currentFuel + fuelValue <= FUEL_MAX || blockEntity.currentFuel == 0)) {
          blockEntity.fuel.removeItem(0, 1);
          blockEntity.fuelTimer = 0;
          blockEntity.currentFuel += fuelValue;
        }
      }
    }

    // Crafting needs craft to be 1, room in the result slot for one more raw material, and a
    // non-empty input. If any of these fails, both progress and craft are cleared, so crafting
    // must be switched on again.
    if (blockEntity.craft == 1 && canAddItem(blockEntity.result, new ItemStack(ModuleItems.RAW_MATERIAL.get())) && !blockEntity.input.getItem(0).isEmpty()) {
      // Deco block items qualify by themselves. Other items must match a DECOMPOSER_INGREDIENTS
      // key (an item id or #tag) and have at least the mapped count in the slot.
      boolean found = blockEntity.input.getItem(0).getItem() instanceof DecoBlockItem;
      if (!found) {
        for (Map.Entry<String, Integer> next : Mods.DECOMPOSER_INGREDIENTS.entrySet()) {
          ItemStack inputStack = blockEntity.input.getItem(0);
          if (next.getKey().startsWith("#")) {
            TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(next.getKey().substring(1)));
            if (inputStack.is(tag) && inputStack.getCount() >= next.getValue()) {
              found = true;
              break;
            }
          } else {
            Optional<Holder.Reference<Item>> targetHolder = BuiltInRegistries.ITEM.get(Identifier.parse(next.getKey()));
            if (targetHolder.isPresent() && inputStack.getItem() == targetHolder.get().value() && inputStack.getCount() >= next.getValue()) {
              found = true;
              break;
            }
          }
        }
      }

      if (!found) {
        // An unsuitable input returns without resetting craft or progress.
        return;
      }

      // The whole material yield of one deco block must fit in the result stack; with a stack
      // limit of 64, a block worth 5 waits while 62 are already there.
      if (blockEntity.input.getItem(0).getItem() instanceof DecoBlockItem && ((DecoBlockItem) blockEntity.input.getItem(0).getItem()).getMaterial() + blockEntity.result.getItem(0).getCount() > new ItemStack(ModuleItems.RAW_MATERIAL.get()).getMaxStackSize()) {
        return;
      }

      // Without fuel nothing advances, but craft stays at 1. Example: 1600 fuel lasts 160 fuelled
      // ticks, which is four 40-tick cycles.
      if (blockEntity.currentFuel > 0) {
        // Advance crafting progress
        blockEntity.craftingTimer++;
        if (blockEntity.craftingTimer >= CRAFTING_TIME) {
          blockEntity.craftingTimer = 0;
          if (!(blockEntity.input.getItem(0).getItem() instanceof DecoBlockItem)) {
            // Consume the first matching ingredient and produce one raw material
            for(Map.Entry<String, Integer> next : Mods.DECOMPOSER_INGREDIENTS.entrySet()) {
              ItemStack inputStack = blockEntity.input.getItem(0);
              boolean matches = false;
              if (next.getKey().startsWith("#")) {
                TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(next.getKey().substring(1)));
                matches = inputStack.is(tag);
              } else {
                Optional<Holder.Reference<Item>> targetHolder = BuiltInRegistries.ITEM.get(Identifier.parse(next.getKey()));
                matches = targetHolder.isPresent() && inputStack.getItem() == targetHolder.get().value();
              }
              if (matches) {
                blockEntity.input.removeItem(0, next.getValue());
                addItem(blockEntity.result, new ItemStack(ModuleItems.RAW_MATERIAL.get()));
                // Only remove one type per crafting cycle
                break;
              }
            }
          } else {
            // Deco blocks yield their material count as raw material
            ItemStack stack = new ItemStack(ModuleItems.RAW_MATERIAL.get());
            // The yield equals the block's material count, and one deco block is consumed per
            // cycle.
            stack.setCount(((DecoBlockItem)blockEntity.input.getItem(0).getItem()).getMaterial());
            blockEntity.input.removeItem(0, 1);
            addItem(blockEntity.result, stack);
          }
        }
        // Power usage
        blockEntity.currentFuel -= 10;
        // Keeps the buffer from going negative: 5 fuel minus 10 ends at 0, not -5.
        blockEntity.currentFuel = Mth.clamp(blockEntity.currentFuel, 0, Integer.MAX_VALUE);
        blockEntity.setChanged();
      }
    } else {
      blockEntity.craftingTimer = 0;
      blockEntity.craft = 0;
    }
  }

  @Override
  protected void loadAdditional(ValueInput valueInput) {
    super.loadAdditional(valueInput);
    isLoading = true;

    // Missing keys default to 0 or an empty stack, so a slot absent from the save is cleared.
    craft = valueInput.getIntOr("craft", 0);
    craftingTimer = valueInput.getIntOr("crafting_timer", 0);
    currentFuel = valueInput.getIntOr("current_fuel", 0);

    // Read items
    ItemStack resultStack = valueInput.read("result", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    ItemStack inputStack = valueInput.read("input", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
    ItemStack fuelStack = valueInput.read("fuel", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);

    // Set items without triggering setChanged (which is blocked by isLoading flag)
    result.setItem(0, resultStack);
    input.setItem(0, inputStack);
    fuel.setItem(0, fuelStack);

    isLoading = false;
  }

  @Override
  public void setChanged() {
    super.setChanged();
    // Skip sync on client and during loading
    if (!isLoading && level != null && !level.isClientSide()) {
      level.blockEntityChanged(worldPosition);
      level.sendBlockUpdated(worldPosition, this.getBlockState(), this.getBlockState(), 3);
    }
  }

  @Override
  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    this.saveCustom(output);
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
    // saveCustomOnly writes the same fields as saveAdditional, so the client's copy holds the
    // slots, fuel and progress.
    return this.saveCustomOnly(registryLookup);
  }

  private void saveCustom(ValueOutput output) {
    // Save non-items
    output.putInt("craft", craft);
    output.putInt("crafting_timer", craftingTimer);
    output.putInt("current_fuel", currentFuel);

    // Save items
    if (!result.getItem(0).isEmpty()) {
      output.store("result", ItemStack.OPTIONAL_CODEC, result.getItem(0));
    }
    if (!input.getItem(0).isEmpty()) {
      output.store("input", ItemStack.OPTIONAL_CODEC, input.getItem(0));
    }
    if (!fuel.getItem(0).isEmpty()) {
      output.store("fuel", ItemStack.OPTIONAL_CODEC, fuel.getItem(0));
    }
  }

  /**
   * These return the live containers, so edits made through them still go through the forwarding
   * setChanged.
   */
  public SimpleContainer getInput() {
    return input;
  }

  public SimpleContainer getResult() {
    return result;
  }

  public SimpleContainer getFuel() {
    return fuel;
  }

  public int getCraft() {
    return craft;
  }

  /**
   * Setting 1 starts crafting on the next tick if the conditions hold; this setter does not call
   * setChanged itself.
   */
  public void setCraft(int craft) {
    this.craft = craft;
  }

  public int getCraftingTimer() {
    return craftingTimer;
  }

  public int getCurrentFuel() {
    return currentFuel;
  }

  /**
   * Check if we can add a stack to single-slot container.
   */
  private static boolean canAddItem(SimpleContainer inventory, ItemStack stack) {
    ItemStack existing = inventory.getItem(0);

    if (existing.isEmpty()) {
      return true; // Empty slot, can always add
    }

    // Example: 63 raw material plus 1 fits a 64-item stack. A stack with different components is
    // refused even when the counts fit.
    if (ItemStack.isSameItemSameComponents(existing, stack)) {
      return existing.getCount() + stack.getCount() <= existing.getMaxStackSize();
    }

    return false; // Different items
  }

  /**
   * Add a stack to the output container.
   */
  private static void addItem(SimpleContainer inventory, ItemStack stack) {
    ItemStack existing = inventory.getItem(0);

    // An empty slot takes the passed stack object itself, so tick always passes a freshly made
    // stack. A matching stack is grown with no size check here; tick checks room before calling.
    if (existing.isEmpty()) {
      inventory.setItem(0, stack);
    } else if (ItemStack.isSameItemSameComponents(existing, stack)) {
      existing.grow(stack.getCount());
    }
    // Else: different items, shouldn't happen since we check with canAddItem first
  }
}
