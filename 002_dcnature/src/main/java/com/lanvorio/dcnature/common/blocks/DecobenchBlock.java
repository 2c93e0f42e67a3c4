/*
 * Makes a workbench block whose block entity is ticked through a type-checked ticker and whose use
 * opens a screen. Using it on the client only reports success. On the server it builds a screen
 * factory titled with the "container.decobench" translation key and opens it. The screen handler
 * gets a context bound to this world and position.
 */
package com.lanvorio.dcnature.common.blocks;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.containers.DecobenchScreenHandler;
import com.lanvorio.dcnature.common.tileentities.DecobenchTileEntity;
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

public class DecobenchBlock extends DecocraftBlock {

    public DecobenchBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
        super(meta, model, blockKey);
    }

    /**
     * Creates a new DecobenchTileEntity when the block is placed.
     */
    @Override
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each placement gets a fresh block entity. No size or script settings are read from meta
        // here.
        return new DecobenchTileEntity(pos, state);
    }

    /**
     * Returns the ticker for the Decobench tile entity.
     */
    @Override
    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // The same ticker is offered for client and server worlds. The checkType helper returns
        // null for any other block entity type, so only the Decobench type is ticked.
        return checkType(type, ModuleTileEntities.DECOBENCH, (tickLevel, tickPos, tickState, tickEntity) -> 
                DecobenchTileEntity.tick(tickLevel, tickPos, tickState, tickEntity));
    }

    /**
     * Helper method to check tile entity type match.
     */
    @SuppressWarnings("unchecked")
    private static <E extends class_2586, A extends class_2586> class_5558<A> checkType(
            class_2591<A> givenType, class_2591<E> expectedType, class_5558<E> ticker) {
        // Reference equality of the registered types makes the unchecked cast hold: when they
        // match, A and E are the same type.
        return expectedType == givenType ? (class_5558<A>) ticker : null;
    }

    /**
     * Opens the Decobench GUI when right-clicked.
     */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (level.method_8608()) {
            // The client reports success without opening anything. Only the server opens the
            // screen, and it returns the consume result.
            return class_1269.field_5812;
        }
        
        // Open the GUI
        player.method_17355(method_17454(state, level, pos));
        return class_1269.field_21466;
    }

    /**
     * Creates the NamedScreenHandlerFactory for opening the Decobench GUI.
     */
    public class_3908 method_17454(class_2680 state, class_1937 level, class_2338 pos) {
        // A new factory is built on every use. The lambda captures level and pos, so each handler
        // is tied to this bench's location.
        return new class_747(
                (syncId, inventory, player) -> new DecobenchScreenHandler(syncId, inventory, class_3914.method_17392(level, pos)),
                class_2561.method_43471("container.decobench")
        );
    }
}
