/*
 * Holds per-position state for decorative blocks whose definition entry (meta) may carry a script
 * and a flipbook. Each tick, the static tick adapter counts the script counter down and fires the
 * script trigger when it reaches zero. Then, on the client only, it spawns each configured
 * particle at its named model locator, rotated to the block's horizontal facing. The counter,
 * flipbook fields and lit flag are saved and loaded, and that same full saved data is what clients
 * receive in update tags and packets.
 */
package com.lanvorio.decocraft_nature.common.tileentities;

import com.mojang.serialization.Codec;
import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.common.ModuleParticleTypes;
import com.lanvorio.decocraft_nature.common.ModuleTileEntities;
import com.lanvorio.decocraft_nature.common.blocks.DecocraftBlock;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts;
import com.lanvorio.decocraft_nature.models.libgdx.Vector3;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class DecocraftTileEntity extends BlockEntity {

    private static final String NBT_COUNTER = "counter";
    private static final String NBT_FRAMETIME = "frametime";
    private static final String NBT_CURRENT_FRAME = "currentFrame";
    private static final String NBT_FRAME_TIMER = "frameTimer";
    private static final String NBT_LIT = "lit";

    /**
     * Definition entry shared with the block. It is null when the state's block is not a
     * DecocraftBlock, and that turns off both the script countdown and particles.
     */
    public final JsonContainer.Entry meta;

    /**
     * Ticks left until the script trigger fires; -1 turns the countdown off. It is saved, so a
     * reload resumes mid-countdown instead of restarting.
     */
    private int counter;
    /**
     * In this class frametime, currentFrame and frameTimer are only saved and loaded; currentFrame
     * can also be read through getCurrentFrame.
     */
    private int frametime;
    private boolean lit = true; // Default to lit
    private int currentFrame = 0; // Start at first frame
    private int frameTimer = 0; // Timer for frame animation

    public DecocraftTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // A null type falls back to the registered DECOCRAFT type. The starting counter and
        // frametime come from the block's meta, with -1 when the block, meta, script or flipbook
        // is missing.
        super(type != null ? type : ModuleTileEntities.DECOCRAFT.get(), pos, state);

        Block block = state.getBlock();
        if (block instanceof DecocraftBlock) {
            meta = ((DecocraftBlock) block).meta;
            this.counter = meta != null && meta.script != null ? meta.script.counter : -1;
            this.frametime = meta != null && meta.flipbook != null ? meta.flipbook.frametime : -1;
        } else {
            meta = null;
            this.counter = -1;
            this.frametime = -1;
        }
    }

    /**
     * Takes meta directly but always starts counter and frametime at -1, so the script never fires
     * unless loaded data supplies a counter.
     */
    public DecocraftTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, JsonContainer.Entry meta) {
        super(type, pos, state);

        this.meta = meta;
        this.counter = -1;
        this.frametime = -1;
    }

    public DecocraftTileEntity(JsonContainer.Entry meta) {
        // Builds an entity at BlockPos.ZERO with a null block state, taking its values from the
        // given meta alone.
        super(ModuleTileEntities.DECOCRAFT.get(), BlockPos.ZERO, null);

        if (meta != null) {
            this.meta = meta;
            // As in the first constructor, a missing script or flipbook leaves the value at -1.
            this.counter = meta.script != null ? meta.script.counter : -1;
            this.frametime = meta.flipbook != null ? meta.flipbook.frametime : -1;
        } else {
            this.meta = null;
            this.counter = -1;
            this.frametime = -1;
        }
    }

    // Used to register method reference to the BlockEntityTicker
    public static void tick(Level world, BlockPos pos, BlockState state, DecocraftTileEntity blockEntity) {
        blockEntity.tick();
    }

    /**
     * Example: with a script counter of 20 the value steps 19, 18 ... 0 over 20 ticks, then resets
     * to 20 and triggers, so the trigger fires every 20 ticks. A starting value of 0 drops to -1
     * and the countdown stops without ever firing.
     */
    private void tick() {
        if (this.counter >= 0) {
            this.counter--;
            if (this.counter == 0) {
                // Reset before running the trigger so the next cycle starts at the full configured
                // count.
                this.counter = this.meta.script.counter;
                DecocraftBlock.script(this.getLevel(), this.getBlockPos(), this.getBlockState(), this.meta.script.trigger);
            }
        }

        // Handle particle spawning on client
        spawnParticles();
    }

    private void spawnParticles() {
        // Only a client level spawns particles; an entity with no level does nothing.
        if (this.level == null || !this.level.isClientSide()) return;
        if (this.meta == null || this.meta.script == null || this.meta.script.particles == null) return;

        // Get model from block
        BBModel model = null;
        if (this.getBlockState().getBlock() instanceof DecocraftBlock) {
            model = ((DecocraftBlock) this.getBlockState().getBlock()).model;
        }
        if (model == null || model.locators == null || model.locators.isEmpty()) return;

        // Get block rotation
        BlockState state = this.getBlockState();
        // Blocks without a horizontal facing use NORTH, which transformPosition leaves unrotated.
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING)
                : Direction.NORTH;

        // Spawn particles at each locator
        for (Map.Entry<String, JsonContainer.Particle> particleEntry : this.meta.script.particles.entrySet()) {
            String locatorName = particleEntry.getKey();
            JsonContainer.Particle particleConfig = particleEntry.getValue();

            // Try to get locator position (try both with and without "particle_" prefix)
            BBModelParts.Locator locator = model.locators.get(locatorName);
            if (locator == null) {
                locator = model.locators.get("particle_" + locatorName);
            }
            if (locator == null || locator.position == null) continue;

            // Check delay to spawn particles periodically
            if (particleConfig.delay > 0) {
                // The delay is measured in wall-clock time, not in ticks: delay 4 gives a 200 ms
                // period, and spawning depends on where the current time falls within that period.
                long currentTick = System.currentTimeMillis() % (particleConfig.delay * 50); // 50ms per tick
                if (currentTick > 25) continue; // Only spawn in the first 25 ms of each delay period
            }

            // Parse particle type
            ParticleOptions particleType = getParticleFromName(particleConfig.name);
            if (particleType == null) continue;

            // Transform position to world coordinates
            Vector3 transformedPos = transformPosition(locator.position, facing);
            // Locator coordinates are in sixteenths of a block, with x and z measured from the
            // block's centre and y from its bottom. Example: locator (8, 4, -8) facing EAST
            // becomes (8, 4, 8) and lands at block x+1.0, y+0.25, z+1.0.
            double worldX = this.worldPosition.getX() + 0.5 + transformedPos.x / 16.0;
            double worldY = this.worldPosition.getY() + transformedPos.y / 16.0;
            double worldZ = this.worldPosition.getZ() + 0.5 + transformedPos.z / 16.0;

            // Spawn particle
            double vx = particleConfig.vx;
            double vy = particleConfig.vy;
            double vz = particleConfig.vz;

            // For falling water particles, default to downward motion if no velocity specified
            if (vx == 0 && vy == 0 && vz == 0 && particleConfig.name != null &&
                (particleConfig.name.contains("falling_water"))) {
                vy = -0.05; // Slight downward velocity
            }

            this.level.addParticle(
                particleType,
                worldX, worldY, worldZ,
                vx, vy, vz
            );
        }
    }

    /**
     * Rotates a model-space point about the vertical axis: NORTH keeps the model's own
     * orientation, SOUTH is a half turn, and EAST and WEST are quarter turns. A null point maps to
     * the origin.
     */
    private Vector3 transformPosition(Vector3 pos, Direction facing) {
        if (pos == null) return new Vector3(0, 0, 0);

        float x = pos.x;
        float y = pos.y;
        float z = pos.z;

        // Apply rotation around the Y axis based on block facing direction
        return switch (facing) {
            case NORTH -> new Vector3(x, y, z);
            case SOUTH -> new Vector3(-x, y, -z);
            case EAST -> new Vector3(-z, y, x);
            case WEST -> new Vector3(z, y, -x);
            default -> new Vector3(x, y, z);
        };
    }

    private ParticleOptions getParticleFromName(String name) {
        // Only the listed names under the decocraft: and minecraft: prefixes resolve. Any other
        // name, including one with no prefix, yields null and the caller skips that entry.
        if (name == null) return null;

        // Handle decocraft namespace particles
        if (name.startsWith("decocraft:")) {
            String particleName = name.substring("decocraft:".length());
            return switch (particleName) {
                case "smoke_normal" -> ModuleParticleTypes.SMOKE_NORMAL.get();
                case "smoke_small" -> ModuleParticleTypes.SMOKE_SMALL.get();
                case "flame_normal" -> ModuleParticleTypes.FLAME_NORMAL.get();
                case "flame_small" -> ModuleParticleTypes.FLAME_SMALL.get();
                case "falling_water_random" -> ModuleParticleTypes.FALLING_WATER.get();
                default -> null;
            };
        }

        // Handle minecraft namespace particles
        if (name.startsWith("minecraft:")) {
            String particleName = name.substring("minecraft:".length());
            return switch (particleName) {
                case "splash" -> ParticleTypes.SPLASH;
                case "bubble" -> ParticleTypes.BUBBLE;
                case "dripping_water" -> ParticleTypes.DRIPPING_WATER;
                case "falling_water" -> ParticleTypes.FALLING_WATER;
                default -> null;
            };
        }

        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Each key is optional; when a key is absent, the value set by the constructor stays.
        input.getInt(NBT_COUNTER).ifPresent(v -> this.counter = v);
        input.getInt(NBT_FRAMETIME).ifPresent(v -> this.frametime = v);
        input.getInt(NBT_CURRENT_FRAME).ifPresent(v -> this.currentFrame = v);
        input.getInt(NBT_FRAME_TIMER).ifPresent(v -> this.frameTimer = v);
        input.read(NBT_LIT, Codec.BOOL).ifPresent(v -> this.lit = v);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(NBT_COUNTER, this.counter);
        output.putInt(NBT_FRAMETIME, this.frametime);
        output.putInt(NBT_CURRENT_FRAME, this.currentFrame);
        output.putInt(NBT_FRAME_TIMER, this.frameTimer);
        output.store(NBT_LIT, Codec.BOOL, this.lit);
    }

    public int getCurrentFrame() {
        return this.currentFrame;
    }

    public boolean isLit() {
        return this.lit;
    }

    /**
     * Changes only the field; it neither marks the block entity dirty nor sends an update.
     */
    public void setLit(boolean lit) {
        this.lit = lit;
    }

    private void syncToClients() {
        if (this.getLevel() instanceof ServerLevel serverWorld) {
            // Queues this position to be resent to clients; non-server levels do nothing.
            serverWorld.getChunkSource().blockChanged(this.getBlockPos());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        // Clients get the full saved state (counter, frame fields, lit) through both chunk-load
        // tags and the packet below, because create(this) builds the packet from this tag.
        return this.saveWithoutMetadata(registryLookup);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
