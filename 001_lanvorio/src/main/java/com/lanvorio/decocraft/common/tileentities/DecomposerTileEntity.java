/*
 * Runs a fuel-powered machine that turns the item in its input slot into raw material in its
 * result slot, driven by the static tick method. Each tick may first burn one fuel item into the
 * internal fuel counter. Then, while craft is 1 and the input is accepted, it advances a 40-tick
 * timer that spends fuel and emits raw material. The three one-slot containers forward their
 * change notifications to this block entity, whose setChanged saves and syncs the chunk. Saving
 * and the client update tag share one writer, and loading mutes those notifications while
 * restoring the slots.
 */
package com.lanvorio.decocraft.common.tileentities;

import com.lanvorio.decocraft.common.ModuleItems;
import com.lanvorio.decocraft.common.ModuleTileEntities;
import com.lanvorio.decocraft.common.items.DecoBlockItem;
import com.lanvorio.mods.Mods;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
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

public class DecomposerTileEntity extends BlockEntity {

	/**
	 * Ticks of fuelled progress needed per craft; compared against the int craftingTimer.
	 */
	public static final float CRAFTING_TIME = 40f;
	/**
	 * Upper bound checked when adding a fuel item; an item is still taken when currentFuel is 0,
	 * even if its value alone is above this.
	 */
	public static final float FUEL_MAX = 16000f;

	/**
	 * Each slot overrides setChanged, so any edit through it, from a menu or from tick, reaches
	 * this entity's setChanged and so persistence and client sync.
	 */
	private final SimpleContainer input = new SimpleContainer(1) {
		@Override
		public void setChanged() {
			super.setChanged();
			DecomposerTileEntity.this.setChanged();
		}
	};
	private final SimpleContainer result = new SimpleContainer(1) {
		@Override
		public void setChanged() {
			super.setChanged();
			DecomposerTileEntity.this.setChanged();
		}
	};
	private final SimpleContainer fuel = new SimpleContainer(1) {
		@Override
		public void setChanged() {
			super.setChanged();
			DecomposerTileEntity.this.setChanged();
		}
	};

	/**
	 * Fuel units stored; tick subtracts 10 per crafting tick, so 1600 from one cobblestone covers
	 * 160 ticks, which is four 40-tick crafts.
	 */
	private int currentFuel = 0;
	/**
	 * Ticks since a fuel item was last taken; because it must exceed 10 and resets to 0, at most
	 * one item is consumed every 11 ticks.
	 */
	private long fuelTimer = 0;
	/**
	 * Request flag: 1 starts decomposing; tick puts it back to 0 whenever the request, the result
	 * room or the input check fails.
	 */
	private int craft = 0;
	private int craftingTimer = 0;
	/**
	 * True only inside loadAdditional, so filling the slots there does not trigger world updates
	 * from setChanged.
	 */
	private boolean isLoading = false;

	public DecomposerTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
		super(type, pos, blockState);
	}

	public DecomposerTileEntity(BlockPos pos, BlockState blockState) {
		this(ModuleTileEntities.DECOMPOSER.get(), pos, blockState);
	}

	public static void tick(Level world, BlockPos pos, BlockState state, DecomposerTileEntity tileEntity) {
		tileEntity.fuelTimer++;
		// Fuel Consumption
		if (!tileEntity.fuel.isEmpty() && tileEntity.fuelTimer > 10) {
			ItemStack fuelStack = tileEntity.fuel.getItem(0);
			int burnTime = 0;
			if (fuelStack.getItem() == Items.COBBLESTONE) {
				burnTime = 1600;
			} else if (fuelStack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse("minecraft:logs"))) ||
			           fuelStack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse("minecraft:planks")))) {
				burnTime = 300;
			} else if (fuelStack.getItem() == Items.WHEAT_SEEDS ||
			           fuelStack.getItem() == Items.BEETROOT_SEEDS ||
			           fuelStack.getItem() == Items.MELON_SEEDS ||
			           fuelStack.getItem() == Items.PUMPKIN_SEEDS ||
			           fuelStack.getItem() == Items.POTATO ||
			           fuelStack.getItem() == Items.CARROT ||
			           fuelStack.getItem() == Items.COCOA_BEANS ||
			           fuelStack.getItem() == Items.KELP ||
			           fuelStack.getItem() == Items.SWEET_BERRIES ||
			           fuelStack.getItem() == Items.GLOW_BERRIES) {
				burnTime = 100;
			}
			// With currentFuel 15000, a cobblestone would reach 16600, above 16000, so it waits
			// until fuel drops to 14400 or lower. An empty tank always accepts one item.
			if (burnTime > 0 && (tileEntity.currentFuel + burnTime <= FUEL_MAX || tileEntity.currentFuel == 0)) {
				// If the item has a crafting remainder, the slot is set to that remainder;
				// otherwise one item is removed.
				ItemStack container = fuelStack.getCraftingRemainingItem();
				if (!container.isEmpty()) {
					tileEntity.fuel.setItem(0, container);
				} else {
					tileEntity.fuel.removeItem(0, 1);
				}
				tileEntity.fuelTimer = 0;
				tileEntity.currentFuel += burnTime;
			}
		}

		// Crafting Process with Progress Tracking
		if (tileEntity.craft == 1 && canAddItem(tileEntity.result, new ItemStack(ModuleItems.RAW_MATERIAL.get())) &&
		    !tileEntity.input.getItem(0).isEmpty()) {
			// Verify Input Item
			boolean found = false;
			// DecoBlockItem inputs are accepted outright. Other items must match an ingredient
			// key, either a tag written with a leading # or a registry id, and hold at least that
			// entry's count.
			if (tileEntity.input.getItem(0).getItem() instanceof DecoBlockItem) {
				found = true;
			} else {
				for (Map.Entry<String, Integer> entry : Mods.DECOMPOSER_INGREDIENTS.entrySet()) {
					ItemStack inputStack = tileEntity.input.getItem(0);
					if (entry.getKey().startsWith("#")) {
						TagKey<Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.parse(entry.getKey().substring(1)));
						if (inputStack.is(tag) && inputStack.getCount() >= entry.getValue()) {
							found = true;
							break;
						}
					} else {
						Item targetItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
						if (inputStack.getItem() == targetItem && inputStack.getCount() >= entry.getValue()) {
							found = true;
							break;
						}
					}
				}
			}
			// Returning here leaves craft and craftingTimer as they are, so the request stays
			// pending with no progress while the input is unknown.
			if (!found) {
				return;
			}

			// Check Stack Size for DecoBlockItem
			if (tileEntity.input.getItem(0).getItem() instanceof DecoBlockItem) {
				// Waits when the block's yield would exceed the result stack limit: with a limit
				// of 64, a yield of 5 on 60 existing gives 65.
				if (((DecoBlockItem) tileEntity.input.getItem(0).getItem()).getMaterial() + tileEntity.result.getItem(0).getCount() > new ItemStack(
						ModuleItems.RAW_MATERIAL.get()).getMaxStackSize()) {
					return;
				}
			}

			// Crafting Process
			if (tileEntity.currentFuel > 0) {
				tileEntity.craftingTimer++;
				if (tileEntity.craftingTimer >= CRAFTING_TIME) {
					tileEntity.craftingTimer = 0;
					// Other inputs give one raw material and consume the first matching entry's
					// count. A deco block gives getMaterial() raw material for one block.
					if (!(tileEntity.input.getItem(0).getItem() instanceof DecoBlockItem)) {
						for (Map.Entry<String, Integer> entry : Mods.DECOMPOSER_INGREDIENTS.entrySet()) {
							ItemStack inputStack = tileEntity.input.getItem(0);
							boolean matches = false;
							if (entry.getKey().startsWith("#")) {
								TagKey<Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.parse(entry.getKey().substring(1)));
								matches = inputStack.is(tag);
							} else {
								Item targetItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
								matches = inputStack.getItem() == targetItem;
							}
							if (matches) {
								tileEntity.input.removeItem(0, entry.getValue());
								System.out.println("DecomposerTileEntity: Decomposing complete! Adding to result: " + new ItemStack(ModuleItems.RAW_MATERIAL.get()));
								addItem(tileEntity.result, new ItemStack(ModuleItems.RAW_MATERIAL.get()));
								System.out.println("DecomposerTileEntity: Result slot now contains: " + tileEntity.result.getItem(0));
								break;
							}
						}
					} else {
						ItemStack stack = new ItemStack(ModuleItems.RAW_MATERIAL.get());
						stack.setCount(((DecoBlockItem) tileEntity.input.getItem(0).getItem()).getMaterial());
						tileEntity.input.removeItem(0, 1);
						System.out.println("DecomposerTileEntity: Decomposing complete! Adding to result: " + stack);
						addItem(tileEntity.result, stack);
						System.out.println("DecomposerTileEntity: Result slot now contains: " + tileEntity.result.getItem(0));
					}
				}
				// Drains 10 fuel on every crafting tick, including the one that finishes a craft;
				// the clamp stops the value at 0.
				tileEntity.currentFuel -= 10;
				tileEntity.currentFuel = Mth.clamp(tileEntity.currentFuel, 0, Integer.MAX_VALUE);
				// Fuel and timer live outside the containers, so their change has to be flagged
				// here to be saved and synced.
				tileEntity.setChanged();
			}
		} else {
			tileEntity.craftingTimer = 0;
			tileEntity.craft = 0;
		}
	}

    @Override
    protected void loadAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.loadAdditional(nbt, registryLookup);
        // Each setItem below reaches this entity's setChanged through the container overrides; the
        // flag mutes it until the slots are restored.
        isLoading = true;
        craft = nbt.getInt("craft");
        craftingTimer = nbt.getInt("crafting_timer");
        currentFuel = nbt.getInt("current_fuel");
        // Slots left out on save because they were empty read as empty compounds and come back as
        // empty stacks.
        ItemStack result = ItemStack.parseOptional(registryLookup, nbt.getCompound("result"));
        ItemStack input = ItemStack.parseOptional(registryLookup, nbt.getCompound("input"));
        ItemStack fuel = ItemStack.parseOptional(registryLookup, nbt.getCompound("fuel"));
        this.result.setItem(0, result);
        this.input.setItem(0, input);
        this.fuel.setItem(0, fuel);
        isLoading = false;
        System.out.println("DecomposerTileEntity.loadAdditional: result=" + result + ", input=" + input + ", fuel=" + fuel + ", currentFuel=" + currentFuel);
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Only on the server and outside loading: flags the block entity and chunk as unsaved and
        // sends a block update with flags 3, so clients refresh their copy.
        if (!isLoading && level != null && !level.isClientSide()) {
            level.blockEntityChanged(worldPosition);
            level.getChunkAt(worldPosition).setUnsaved(true);
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive the same fields that a save
        // writes.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.saveAdditional(nbt, registryLookup);
        saveNBTCustom(nbt, registryLookup);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        CompoundTag nbt = super.getUpdateTag(registryLookup);
        saveNBTCustom(nbt, registryLookup);
        return nbt;
    }

    /**
     * Counters are always written, but a slot only when non-empty; loadAdditional treats a missing
     * slot as empty.
     */
    private void saveNBTCustom(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        nbt.putInt("craft", craft);
        nbt.putInt("crafting_timer", craftingTimer);
        nbt.putInt("current_fuel", currentFuel);
        if (!result.getItem(0).isEmpty()) {
            nbt.put("result", result.getItem(0).save(registryLookup));
        }
        if (!input.getItem(0).isEmpty()) {
            nbt.put("input", input.getItem(0).save(registryLookup));
        }
        if (!fuel.getItem(0).isEmpty()) {
            nbt.put("fuel", fuel.getItem(0).save(registryLookup));
        }
        System.out.println("DecomposerTileEntity.saveNBTCustom: result=" + result.getItem(0) + 
                           ", input=" + input.getItem(0) + 
                           ", fuel=" + fuel.getItem(0) + 
                           ", currentFuel=" + currentFuel);
    }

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
	 * Set to 1 to start decomposing; tick resets it to 0 when crafting cannot go on.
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
	 * True for an empty slot or for the same item and components with room: 63 existing plus 1
	 * gives 64, within a limit of 64.
	 */
	private static boolean canAddItem(SimpleContainer inventory, ItemStack stack) {
		ItemStack existing = inventory.getItem(0);
		if (existing.isEmpty()) {
			return true;
		}
		return ItemStack.isSameItemSameComponents(existing, stack) &&
				existing.getCount() + stack.getCount() <= existing.getMaxStackSize();
	}

	/**
	 * Places the stack into an empty slot or grows a matching one; a different item leaves the
	 * slot unchanged.
	 */
	private static void addItem(SimpleContainer inventory, ItemStack stack) {
		ItemStack existing = inventory.getItem(0);
		if (existing.isEmpty()) {
			inventory.setItem(0, stack);
		} else if (ItemStack.isSameItemSameComponents(existing, stack)) {
			existing.grow(stack.getCount());
		}
	}
}
