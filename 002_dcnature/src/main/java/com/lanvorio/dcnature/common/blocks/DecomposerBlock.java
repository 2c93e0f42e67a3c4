/*
 * Turns a DecocraftBlock into one that always has a DecomposerTileEntity, ticks it through
 * DecomposerTileEntity.tick and opens a DecomposerScreenHandler menu on use. Its own use handler
 * replaces the parent's, so on_use and shift_on_use scripts are not run here, while the inherited
 * method_9615 still runs added.
 */
package com.lanvorio.dcnature.common.blocks;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.containers.DecomposerScreenHandler;
import com.lanvorio.dcnature.common.tileentities.DecomposerTileEntity;
import com.lanvorio.dcnature.models.bbmodel.BBModel;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3908;
import net.minecraft.class_3914;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_5558;
import net.minecraft.class_747;

import org.jetbrains.annotations.Nullable;

public class DecomposerBlock extends DecocraftBlock {

	public DecomposerBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
		super(meta, model, blockKey);
	}

	/**
	 * Unlike the parent, makes an entity for every state whatever meta.script holds.
	 */
	@Override
	@Nullable
	public class_2586 method_10123(class_2338 pos, class_2680 state) {
		return new DecomposerTileEntity(pos, state);
	}

	/**
	 * Only the DECOMPOSER type gets the ticker; any other type gets null.
	 */
	@Override
	@Nullable
	public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
		return checkType(type, ModuleTileEntities.DECOMPOSER,
				(tickLevel, tickPos, tickState, tickEntity) -> DecomposerTileEntity.tick(tickLevel, tickPos, tickState,
						tickEntity));
	}

	/**
	 * The parent's checkType is private, so this class carries its own copy with the same identity
	 * test.
	 */
	@Nullable
	private static <E extends class_2586, A extends class_2586> class_5558<A> checkType(
			class_2591<A> givenType, class_2591<E> expectedType, class_5558<E> ticker) {
		return expectedType == givenType ? (class_5558<A>) ticker : null;
	}

	/**
	 * Where method_8608 is true it returns field_5812 without opening anything. Otherwise it opens
	 * the menu from method_17454 and returns field_21466.
	 */
	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
			class_3965 hit) {
		if (level.method_8608()) {
			return class_1269.field_5812;
		}
		player.method_17355(method_17454(state, level, pos));
		return class_1269.field_21466;
	}

	/**
	 * Builds a new factory on each call. The class_3914 made from world and pos ties the handler
	 * to this position, and the title comes from method_43471 with "container.decomposer".
	 */
	@Override
	public class_3908 method_17454(class_2680 state, class_1937 world, class_2338 pos) {
		return new class_747(
				(syncId, inventory, player) -> new DecomposerScreenHandler(syncId, inventory,
						class_3914.method_17392(world, pos)),
				class_2561.method_43471("container.decomposer"));
	}
}
