/*
 * Runs a per-block script timer driven by the block's JSON metadata. The counter counts down once
 * per tick, and on reaching zero it is reloaded from the metadata and the block's script trigger
 * runs at this position. The metadata comes from the DecocraftBlock or is passed in directly. The
 * counter and flipbook frame time start at -1 when no script or flipbook is present, which keeps
 * the countdown off. Counter, frame time, current frame, frame timer and lit flag are saved to NBT
 * and also sent to clients through the update tag.
 */
package com.lanvorio.decocraft.common.tileentities;

import com.lanvorio.decocraft.common.JsonContainer;
import com.lanvorio.decocraft.common.ModuleTileEntities;
import com.lanvorio.decocraft.common.blocks.DecocraftBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A Decocraft TileEntity class to update timed script tasks.
 */
public class DecocraftTileEntity extends BlockEntity  {
    private static final String NBT_COUNTER = "counter";
    private static final String NBT_FRAMETIME = "frametime";
    private static final String NBT_CURRENT_FRAME = "currentFrame";
    private static final String NBT_FRAME_TIMER = "frameTimer";
    private static final String NBT_LIT = "lit";
    /**
     * Metadata entry for this block; tick reads script.counter and script.trigger from it.
     */
    public final JsonContainer.Entry meta;
    /**
     * Ticks left before the next script run; any negative value disables the countdown.
     */
    private int counter;
    private int frametime;
    private boolean lit = true;
    private int currentFrame = 0;
    private int frameTimer = 0;

    public DecocraftTileEntity(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState state)
    {
        // A null type falls back to the registered DECOCRAFT type.
        super(blockEntityType != null ? blockEntityType : ModuleTileEntities.DECOCRAFT.get(), pos, state);
        
        // Extract metadata from the block
        if (state.getBlock() instanceof DecocraftBlock) {
            this.meta = ((DecocraftBlock) state.getBlock()).meta;
            this.counter = (this.meta != null && this.meta.script != null) ? this.meta.script.counter : -1;
            this.frametime = (this.meta != null && this.meta.flipbook != null) ? this.meta.flipbook.frametime : -1;
        } else {
            this.meta = null;
            this.counter = -1;
            this.frametime = -1;
        }
    }

    /**
     * This constructor leaves counter and frame time at -1 whatever the metadata holds, so the
     * script stays off unless loaded NBT supplies a counter.
     */
    public DecocraftTileEntity(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState state, JsonContainer.Entry meta)
    {
        super(blockEntityType, pos, state);
        this.meta = meta;
        this.counter = -1;
        this.frametime = -1;
    }

    /**
     * The block state is null here. As in the first constructor, a missing script or flipbook
     * leaves the counter or frame time at -1.
     */
    public DecocraftTileEntity(JsonContainer.Entry meta)
    {
        super(ModuleTileEntities.DECOCRAFT.get(), BlockPos.ZERO, null);
        if(meta != null )
        {
            this.meta = meta;
            this.counter = meta.script != null ? meta.script.counter : -1;
            this.frametime = meta.flipbook != null ? meta.flipbook.frametime : -1;
        }
        else
        {
            this.meta = null;
            this.counter = -1;
            this.frametime = -1;
        }
    }

    /**
     * Static ticker entry; it does not check which side it runs on.
     */
    public static void tick(Level world, BlockPos pos, BlockState state, DecocraftTileEntity blockEntity)
    {
        blockEntity.tick();
    }

    private void tick()
    {
        // Handle script counter
        if (this.counter >= 0)
        {
            // With a script counter of 3, the value goes 3, 2, 1, 0 over three ticks; the trigger
            // fires on the third tick and the counter is set back to 3. A stored value of 0 drops
            // to -1, and the countdown then stops.
            this.counter--;
            if( this.counter == 0)
            {
                // The counter is reloaded before the script runs, so the next cycle is already set
                // up when the trigger fires.
                this.counter = this.meta.script.counter;
                DecocraftBlock.script(this.getLevel(), this.getBlockPos(), this.getBlockState(), this.meta.script.trigger);
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup)
    {
        super.loadAdditional(nbt, registryLookup);

        if (nbt.contains(NBT_COUNTER))
        {
            counter = nbt.getInt(NBT_COUNTER);
        }
        if (nbt.contains(NBT_FRAMETIME))
        {
            frametime = nbt.getInt(NBT_FRAMETIME);
        }
        if (nbt.contains(NBT_CURRENT_FRAME))
        {
            currentFrame = nbt.getInt(NBT_CURRENT_FRAME);
        }
        if (nbt.contains(NBT_FRAME_TIMER))
        {
            frameTimer = nbt.getInt(NBT_FRAME_TIMER);
        }

        if (nbt.contains(NBT_LIT))
        {
            lit = nbt.getBoolean(NBT_LIT);
        }

    }

    @Override
    protected void saveAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.saveAdditional(nbt, registryLookup);

        nbt.putInt(NBT_COUNTER, counter);
        nbt.putInt(NBT_FRAMETIME, frametime);
        nbt.putInt(NBT_CURRENT_FRAME, currentFrame);
        nbt.putInt(NBT_FRAME_TIMER, frameTimer);
        nbt.putBoolean(NBT_LIT, lit);
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public boolean isLit() {
        return lit;
    }

    public void setLit(boolean lit) {
        this.lit = lit;
    }

    /**
     * Marks the block position as changed in the server chunk source so an update is sent to
     * players tracking it. On a client level it does nothing.
     */
    private void syncToClients() {
        if (this.getLevel() instanceof ServerLevel) {
            ServerLevel serverWorld = (ServerLevel) this.getLevel();
            serverWorld.getChunkSource().blockChanged(this.getBlockPos());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        // Returns the full saveAdditional payload without id or position, so clients get the same
        // five fields as the disk save.
        return saveWithoutMetadata(registryLookup);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
