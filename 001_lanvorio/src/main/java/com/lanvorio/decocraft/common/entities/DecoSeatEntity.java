package com.lanvorio.decocraft.common.entities;

import com.lanvorio.decocraft.common.ModuleEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Invisible rideable entity placed at a seat block so a player can sit; it removes itself once
 * empty or once the block at source is air.
 */
public class DecoSeatEntity extends Entity {

	private BlockPos source;
	private Vec3 originalPlayerPosition;

	public DecoSeatEntity(EntityType<DecoSeatEntity> type, Level world) {
		super(type, world);
		this.noPhysics = true;
	}

	public DecoSeatEntity(Level world) {
		super(ModuleEntities.SEAT.get(), world);
		this.noPhysics = true;
	}
	
	/**
	 * Position is source plus offset, e.g. source (10,64,-3) with offset (0.5,0.4,0.5) gives
	 * (10.5,64.4,-2.5).
	 */
	public DecoSeatEntity(Level world, BlockPos source, Vec3 offset) {
		this(world);
		this.source = source;
		this.setPos(source.getX() + offset.x, source.getY() + offset.y, source.getZ() + offset.z);
	}

	@Override
	public void tick() {
		super.tick();
		
		// Seats built without a source, such as ones loaded from a save, fall back to the block
		// they stand in.
		if (this.source == null) {
			this.source = this.blockPosition();
		}
		
		if (!this.level().isClientSide) {			
			for (Entity passenger : this.getPassengers()) {
				if (passenger instanceof Player player) {
					// Keep player invulnerable while seated
					player.setInvulnerable(true);
					// Reset fall distance for seated players
					player.fallDistance = 0.0F;
				}
			}
			
			// Remove the seat once it is empty or its block is gone
			if (this.getPassengers().isEmpty() || 
			    this.level().getBlockState(this.source).isAir()) {
				// Discarding happens only on the server; neighbours are then updated with the
				// block at the seat's own position.
				this.discard();
				this.level().updateNeighborsAt(this.blockPosition(), 
					this.level().getBlockState(this.blockPosition()).getBlock());
			}
		}
	}

	public boolean canRide(Entity entity) {
		return true;
	}
	
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	protected void readAdditionalSaveData(CompoundTag nbt) {
	}

	protected void addAdditionalSaveData(CompoundTag nbt) {
	}
	
	@Override
	protected void addPassenger(Entity passenger) {
		// Store original position when player boards
		if (passenger instanceof Player player) {
			// Stored here but never read by this class; dismount placement comes from
			// getDismountPosition.
			this.originalPlayerPosition = player.position();
			player.setInvulnerable(true);
			// Reset fall distance when mounting
			player.fallDistance = 0.0F;
			// Clear any movement when mounting
			player.setDeltaMovement(Vec3.ZERO);
		}
		super.addPassenger(passenger);
	}
	
	/**
	 * Candidates are tried in array order, so sides come before corners, then the wider ring, then
	 * straight up.
	 */
	public Vec3 getDismountPosition(Entity passenger) {
		if (this.source != null) {
			// Try to find a safe dismount position - check each position for walkable ground
			Vec3[] safePositions = {
				// Side positions at ground level
				new Vec3(this.source.getX() + 1.5, this.source.getY() + 1, this.source.getZ() + 0.5),
				new Vec3(this.source.getX() - 0.5, this.source.getY() + 1, this.source.getZ() + 0.5),
				new Vec3(this.source.getX() + 0.5, this.source.getY() + 1, this.source.getZ() + 1.5),
				new Vec3(this.source.getX() + 0.5, this.source.getY() + 1, this.source.getZ() - 0.5),
				// Corner positions at ground level
				new Vec3(this.source.getX() + 1.5, this.source.getY() + 1, this.source.getZ() + 1.5),
				new Vec3(this.source.getX() + 1.5, this.source.getY() + 1, this.source.getZ() - 0.5),
				new Vec3(this.source.getX() - 0.5, this.source.getY() + 1, this.source.getZ() + 1.5),
				new Vec3(this.source.getX() - 0.5, this.source.getY() + 1, this.source.getZ() - 0.5),
				// Extended range positions
				new Vec3(this.source.getX() + 2.5, this.source.getY() + 1, this.source.getZ() + 0.5),
				new Vec3(this.source.getX() - 1.5, this.source.getY() + 1, this.source.getZ() + 0.5),
				new Vec3(this.source.getX() + 0.5, this.source.getY() + 1, this.source.getZ() + 2.5),
				new Vec3(this.source.getX() + 0.5, this.source.getY() + 1, this.source.getZ() - 1.5),
				// Above seat as last resort
				new Vec3(this.source.getX() + 0.5, this.source.getY() + 2, this.source.getZ() + 0.5),
				new Vec3(this.source.getX() + 0.5, this.source.getY() + 3, this.source.getZ() + 0.5)
			};
			
			// A spot needs two air blocks for the player's height, plus non-air below; every
			// candidate already sits one block above the source, so the above-seat test passes for
			// all of them.
			for (Vec3 pos : safePositions) {
				BlockPos blockPos = BlockPos.containing(pos);
				BlockPos blockPosAbove = blockPos.above();
				
				// Need air at the position and the block above it
				if (this.level().getBlockState(blockPos).isAir() && 
				    this.level().getBlockState(blockPosAbove).isAir()) {
					// Check if there's something solid below (ground) or we're above the seat
					BlockPos blockPosBelow = blockPos.below();
					if (!this.level().getBlockState(blockPosBelow).isAir() || 
					    blockPos.getY() > this.source.getY()) {
						return pos;
					}
				}
			}
		}

		// Fallback: place player above the seat
		BlockPos base = this.source != null ? this.source : this.blockPosition();
		return new Vec3(base.getX() + 0.5, base.getY() + 2, base.getZ() + 0.5);
	}
	
	@Override
	protected void removePassenger(Entity passenger) {
		// Ensure player is at safe position when dismounting
		if (passenger instanceof Player player) {
			// Runs before super.removePassenger, so the player is moved while still counted as a
			// passenger.
			Vec3 dismountPos = getDismountPosition(passenger);
			// Force teleport to safe position
			player.teleportTo(dismountPos.x, dismountPos.y, dismountPos.z);
			// Reset fall distance when dismounting
			player.fallDistance = 0.0F;
			// Stop any leftover movement
			player.setDeltaMovement(Vec3.ZERO);
			// Invulnerability only lasts while seated
			player.setInvulnerable(false);
		}
		super.removePassenger(passenger);
	}
	
}
