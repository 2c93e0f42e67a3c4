package com.lanvorio.dcnature.common.entities;

import com.lanvorio.dcnature.common.ModuleEntities;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

/**
 * Seat entity that players ride when sitting on Decocraft furniture
 */
public class DecoSeatEntity extends class_1297 {
	
    /**
     * Block the seat was spawned for; the tick removes this seat once that block reads as air, and
     * dismount spots are computed around it.
     */
    private class_2338 source;
    /**
     * Recorded when a player mounts, but nothing in this class reads it back.
     */
    private class_243 originalPlayerPosition;
	
    public DecoSeatEntity(class_1299<DecoSeatEntity> type, class_1937 world) {
        super(type, world);
        field_5960 = true;
    }
    
    public DecoSeatEntity(class_1937 world) {
        super(ModuleEntities.SEAT, world);
        field_5960 = true;
    }
    
    /**
     * The seat is placed at the block's minimum corner plus offset, e.g. pos (10,64,-3) with
     * offset (0.5,0.4,0.5) puts it at (10.5,64.4,-2.5).
     */
    public DecoSeatEntity(class_1937 world, class_2338 pos, class_243 offset) {
        this(world);
        this.source = pos;
        this.method_5814(pos.method_10263() + offset.field_1352, pos.method_10264() + offset.field_1351, pos.method_10260() + offset.field_1350);
    }
	    
    // Tick
    @Override
    public void method_5773() {
        // Call to super
        super.method_5773();

        // If source is null, fill out with our current position
        if(source == null) {
            // Only seats built without a block position (the world-only constructors) take this
            // path, so the block under the seat itself becomes the block that keeps it alive.
            source = this.method_24515();
        }

        // If we are on the server, check if the player is still present and that this block has NOT been broken
        if(!this.method_73183().method_8608()) {
        	
        	// Reset fall distance if seated player has one
        	for(class_1297 e : method_5685())
        		if(e instanceof class_1657)
        			((class_1657) e).field_6017 = 0D;

        	// Only reached on the server, so removal and neighbour updates are never run by the
        	// client copy.
        	class_1937 world = this.method_73183();
        	
        	// If the block was broken or is air, remove ourselves
            if((this.method_5685().isEmpty()) || world.method_8320(source).method_26215()) {
                // An empty passenger list also removes the seat, so a seat never outlives its
                // rider; a freshly spawned seat must get a passenger before its first server tick.
                this.method_31472();
                
            	// Notify neighbours of this block, forcing its visual and collision shape to reload if it has been broken
                world.method_8408(this.method_24515(), world.method_8320(this.method_24515()).method_26204());
                
            }
        }
    }

    /**
     * No tracked data is registered, so this entity syncs no extra state to clients.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
		
	}
    
    /**
     * Every entity is accepted as a passenger, with no limit on the count enforced here.
     */
    @Override
    public boolean method_5860(class_1297 entity) {
    	return true;
    }
    
	/**
	 * Zero offset keeps the rider at the seat's own height, so the seat offset alone sets the
	 * sitting height.
	 */
	public double getPassengersRidingOffset() {
		return 0D;
	}
	
	// Fake NBT syncing
	@Override
	protected void method_5749(class_11368 view) {}
	/**
	 * Nothing is read or written, so a saved seat reloads without its source block and rebuilds it
	 * from its position on the next tick.
	 */
	@Override
	protected void method_5652(class_11372 view) {}
	
	// Make invulnerable
	@Override
	public boolean method_64397(class_3218 world, class_1282 source, float amount) {
		// Returning false rejects every damage source, including commands that damage entities.
		return false;
	}

	@Override
	protected void method_5627(class_1297 passenger) {
	    // Only players are handled; other passengers just mount.
	    if (passenger instanceof class_1657 player) {
	        // Position is captured before the mount call below moves the player onto the seat.
	        originalPlayerPosition = player.method_73189();
	        player.field_6017 = 0D;
	        player.method_18799(class_243.field_1353); // Stop any movement
	    }
	    super.method_5627(passenger);
	}
	/**
	 * Candidates are tried in array order and the first that passes wins, so reordering the array
	 * changes where players land.
	 */
	public class_243 getDismountPosition(class_1297 passenger) {
	    if (source != null) {
	        // Try positions around the furniture, sorted by preference
	        class_243[] safePositions = {
	            // Right side (furniture facing south) - FIRST PRIORITY
	            new class_243(source.method_10263() + 1.5, source.method_10264() + 1, source.method_10260() + 0.5),
	            
	            // Left side (furniture facing south)
	            new class_243(source.method_10263() - 0.5, source.method_10264() + 1, source.method_10260() + 0.5),
	            
	            // Front side (furniture facing south)
	            new class_243(source.method_10263() + 0.5, source.method_10264() + 1, source.method_10260() + 1.5),
	            
	            // Behind (furniture facing south)
	            new class_243(source.method_10263() + 0.5, source.method_10264() + 1, source.method_10260() - 0.5),
	            
	            // Diagonals as fallback
	            new class_243(source.method_10263() + 1.5, source.method_10264() + 1, source.method_10260() + 1.5),  // Front-right
	            new class_243(source.method_10263() + 1.5, source.method_10264() + 1, source.method_10260() - 0.5),  // Back-right
	            new class_243(source.method_10263() - 0.5, source.method_10264() + 1, source.method_10260() + 1.5),  // Front-left
	            new class_243(source.method_10263() - 0.5, source.method_10264() + 1, source.method_10260() - 0.5),  // Back-left
	            
	            // Further out (for larger furniture)
	            new class_243(source.method_10263() + 2.5, source.method_10264() + 1, source.method_10260() + 0.5),
	            new class_243(source.method_10263() - 1.5, source.method_10264() + 1, source.method_10260() + 0.5),
	            new class_243(source.method_10263() + 0.5, source.method_10264() + 1, source.method_10260() + 2.5),
	            new class_243(source.method_10263() + 0.5, source.method_10264() + 1, source.method_10260() - 1.5),
	            
	            // Up on top (last resort)
	            new class_243(source.method_10263() + 0.5, source.method_10264() + 2, source.method_10260() + 0.5),
	            new class_243(source.method_10263() + 0.5, source.method_10264() + 3, source.method_10260() + 0.5),
	        };
	        
	        // Find the first position that's safe (not inside solid blocks)
	        for (class_243 pos : safePositions) {
	            // Rounds each coordinate down, e.g. (x+1.5, y+1, z+0.5) lands in block (x+1, y+1,
	            // z).
	            class_2338 blockPos = class_2338.method_49638(pos);
	            // Two air blocks are required because a player is nearly two blocks tall.
	            class_2338 blockPosAbove = blockPos.method_10084();
	            
	            // Check if both the position and the block above are air
	            if (this.method_73183().method_8320(blockPos).method_26215() && 
	                this.method_73183().method_8320(blockPosAbove).method_26215()) {
	                
	                // Also check there's ground or we're above the seat
	                class_2338 blockPosBelow = blockPos.method_10074();
	                // A spot over air is skipped only at or below the seat block's height; every
	                // candidate here sits at least one block higher, so this never skips one.
	                if (this.method_73183().method_8320(blockPosBelow).method_26215() && blockPos.method_10264() <= source.method_10264()) {
	                    continue;
	                }
	                
	                // The returned point is the block's centre horizontally and its floor
	                // vertically, not the rounded block position.
	                return pos;
	            }
	        }
	        
	        // Ultimate fallback - on top of the furniture
	        return new class_243(source.method_10263() + 0.5, source.method_10264() + 2, source.method_10260() + 0.5);
	    }
	    
	    // Only reached when source is null, so the block under the seat itself stands in for it.
	    class_2338 seatPos = this.method_24515();
	    return new class_243(seatPos.method_10263() + 0.5, seatPos.method_10264() + 2, seatPos.method_10260() + 0.5);
	}

	/**
	 * Clears fall distance and velocity after teleporting so dropping from a high seat spot deals
	 * no fall damage.
	 */
	@Override
	protected void method_5793(class_1297 passenger) {
	    if (passenger instanceof class_1657 player) {
	        // Move the player to a safe spot next to the furniture
	        class_243 dismountPos = getDismountPosition(passenger);
	        // Teleport happens before super so the vanilla dismount does not place the player
	        // first.
	        player.method_5859(dismountPos.field_1352, dismountPos.field_1351, dismountPos.field_1350);
	        
	        // Reset fall distance to prevent fall damage from tall furniture
	        player.field_6017 = 0D;
	        player.method_18799(class_243.field_1353);
	    }
	    
	    // Super runs last so passenger bookkeeping follows the reposition.
	    super.method_5793(passenger);
	}
}
