/*
 * A seat entity with no physics that a player rides while sitting on a decorative block. On the
 * server, each tick clears every rider's fall distance and discards the seat once it has no
 * passengers or once its source block has turned to air. When a player mounts, the seat stops
 * their momentum. When a player leaves, the seat teleports them to the first free spot around the
 * source block that getDismountPosition finds. No extra data is saved, so after loading, source is
 * taken from the seat's current block position on the first tick.
 */
package com.lanvorio.decocraft_nature.common.entities;

import com.lanvorio.decocraft_nature.common.ModuleEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class DecoSeatEntity extends Entity {

    /**
     * Block the seat belongs to: dismount spots are laid out around it, and the seat is removed
     * when it becomes air. It stays null until the three-argument constructor or the first tick
     * sets it.
     */
    private BlockPos source;
    private Vec3 originalPlayerPosition;

    public DecoSeatEntity(EntityType<DecoSeatEntity> type, Level world) {
        super(type, world);
        this.noPhysics = true; // Disable collisions
    }

    public DecoSeatEntity(Level world) {
        super(ModuleEntities.SEAT.get(), world);
        this.noPhysics = true;
    }

    /**
     * Places the seat at the source block's corner plus offset. For example, source (10,64,5) with
     * offset (0.5,0.4,0.5) gives position (10.5,64.4,5.5).
     */
    public DecoSeatEntity(Level worldIn, BlockPos source, Vec3 offset) {
        this(worldIn);
        this.source = source;
        this.setPos(source.getX() + offset.x, source.getY() + offset.y,
                source.getZ() + offset.z);

    }

    @Override
    public void tick() {
        super.tick();
        // Seats made by the other constructors or loaded from a save have no source, so the block
        // the seat stands in is used instead.
        if (this.source == null) {
            this.source = this.blockPosition();
        }

        // Only the server resets fall distance and removes seats; the client does neither.
        if (!this.level().isClientSide()) {
            // Prevent fall damage by resetting fall distance every tick
            for (Entity passenger : this.getPassengers()) {
                if (passenger instanceof Player player) {
                    player.fallDistance = 0;
                }
            }

            // Remove seat if no passengers or block is air
            if (this.getPassengers().isEmpty() || this.level().getBlockState(this.source).isAir()) {
                // Once the seat is discarded, neighbour updates are sent for the block at the
                // seat's position, using that block's own type.
                this.discard();
                this.level().updateNeighborsAt(this.blockPosition(),
                        this.level().getBlockState(this.blockPosition()).getBlock());
            }
        }
    }


    /**
     * Refuses every damage source, so attacks cannot remove the seat.
     */
    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource damageSource, float amount) {
        return false;
    }


    public double getPassengersRidingOffset() {
        return 0;
    }

    @Override
    public boolean canRide(Entity entityIn) {
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {

    }

    /**
     * Nothing is read or written, so source is not kept across saves and is rebuilt in tick.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput valueInput) {

    }

    @Override
    protected void addAdditionalSaveData(ValueOutput valueOutput) {

    }

    /**
     * Momentum and fall distance are cleared before the vanilla mount runs, so the rider does not
     * carry speed onto the seat.
     */
    @Override
    protected void addPassenger(Entity passenger) {
        // Save original position and prevent any fall damage
        if (passenger instanceof Player player) {
            this.originalPlayerPosition = player.position();
            player.fallDistance = 0;
            player.setDeltaMovement(Vec3.ZERO); // Stop any momentum
        }
        super.addPassenger(passenger);
    }

    /**
     * Scans a fixed list of candidates around source in order: sides, front and back, diagonals,
     * two blocks out, then above. It returns the first spot where the block and the block above
     * are both air, and either the block below is solid or the spot lies above source's level. For
     * source (10,64,5), the first candidate (11.5,65,5.5) checks blocks (11,65,5) and (11,66,5),
     * then floor (11,64,5).
     */
    public Vec3 getDismountPosition(Entity entity) {
        if (source != null) {
            // Try positions in this order: sides, front, top
            Vec3[] safePositions = {
                    // Left side
                    new Vec3(source.getX() + 1.5, source.getY() + 1, source.getZ() + 0.5),
                    // Right side
                    new Vec3(source.getX() - 0.5, source.getY() + 1, source.getZ() + 0.5),
                    // Front
                    new Vec3(source.getX() + 0.5, source.getY() + 1, source.getZ() + 1.5),
                    // Back
                    new Vec3(source.getX() + 0.5, source.getY() + 1, source.getZ() - 0.5),
                    // Diagonal options if cardinals are blocked
                    new Vec3(source.getX() + 1.5, source.getY() + 1, source.getZ() + 1.5),
                    new Vec3(source.getX() + 1.5, source.getY() + 1, source.getZ() - 0.5),
                    new Vec3(source.getX() - 0.5, source.getY() + 1, source.getZ() + 1.5),
                    new Vec3(source.getX() - 0.5, source.getY() + 1, source.getZ() - 0.5),
                    // Extended range options
                    new Vec3(source.getX() + 2.5, source.getY() + 1, source.getZ() + 0.5),
                    new Vec3(source.getX() - 1.5, source.getY() + 1, source.getZ() + 0.5),
                    new Vec3(source.getX() + 0.5, source.getY() + 1, source.getZ() + 2.5),
                    new Vec3(source.getX() + 0.5, source.getY() + 1, source.getZ() - 1.5),
                    // Above the block (raised position)
                    new Vec3(source.getX() + 0.5, source.getY() + 2, source.getZ() + 0.5),
                    // Higher above for very tall blocks
                    new Vec3(source.getX() + 0.5, source.getY() + 3, source.getZ() + 0.5)
            };

            for (Vec3 pos : safePositions) {
                // containing floors each coordinate, so (11.5,65,5.5) becomes block (11,65,5), the
                // column the player's feet would occupy.
                BlockPos blockPos = BlockPos.containing(pos);
                BlockPos blockPosAbove = blockPos.above();

                // Check if position is air and has space above for player height
                if (level().getBlockState(blockPos).isAir() &&
                        level().getBlockState(blockPosAbove).isAir()) {

                    // Accept if there's something to stand on, or if the position is raised above the block
                    BlockPos blockPosBelow = blockPos.below();
                    if (!level().getBlockState(blockPosBelow).isAir() || blockPos.getY() > source.getY()) {
                        return pos;
                    }
                }
            }
        }
        // Last resort: teleport above the block in the center
        BlockPos base = source != null ? source : this.blockPosition();
        return new Vec3(base.getX() + 0.5, base.getY() + 2, base.getZ() + 0.5);
    }

    @Override
    protected void removePassenger(Entity passenger) {
        // The teleport and reset happen before the vanilla removal, so the player lands at the
        // chosen spot with no fall distance or speed.
        if (passenger instanceof Player player) {
            // Get safe dismount position
            Vec3 dismountPos = getDismountPosition(passenger);

            // Teleport player
            player.teleportTo(dismountPos.x, dismountPos.y, dismountPos.z);

            // Reset fall damage and momentum
            player.fallDistance = 0;
            player.setDeltaMovement(Vec3.ZERO);
        }
        super.removePassenger(passenger);
    }


}
