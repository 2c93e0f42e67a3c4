/*
 * Places decorative blocks and, for entries whose meta type is "painting", stores a wall covering
 * as an underlay instead of placing a block. The constructor reads the block's JSON meta entry
 * through reflection. From it, it derives a crafting color scaled to 0..32 and a material cost of
 * 1 to 10 from the block's first shape. Underlay placement writes to the world's UnderlayManager
 * on the server and sends an SSyncUnderlayAdd packet to every player in that world. Items whose
 * block is a DecoWaterBlock get their own placement rules so they can rest on a water surface.
 */
package com.lanvorio.dcnature.common.items;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.blocks.DecoWaterBlock;
import com.lanvorio.dcnature.common.blocks.DecocraftBlock;
import com.lanvorio.dcnature.common.underlay.UnderlayData;
import com.lanvorio.dcnature.common.underlay.UnderlayManager;
import com.lanvorio.dcnature.network.DecocraftPacketHandler;
import com.lanvorio.dcnature.network.server.SSyncUnderlayAdd;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3612;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public class DecoBlockItem extends class_1747 {

   /**
    * Each channel stays -1 unless the meta entry gives all three crafting color components at zero
    * or above, so -1 marks an item with no crafting color.
    */
   private int red = -1, green = -1, blue = -1;
   /**
    * Starts at -1, but every path through the constructor overwrites it with a value from 1 to 10.
    */
   private int material = -1;
   /**
    * Maps a 0..100 color value onto 0..32: 100 gives 32, 50 gives 16 and 25 gives 8.
    */
   private static final float CRAFTING_SCALE = 32.0F;

   public int getRed() {
      return this.red;
   }

   public int getGreen() {
      return this.green;
   }

   public int getBlue() {
      return this.blue;
   }

   public int getMaterial() {
      return this.material;
   }

   public DecoBlockItem(class_2248 block, class_1792.class_1793 settings) {
      super(block, settings);
      // Pull meta entry from the block so the item knows its crafting color
      JsonContainer.Entry meta = null;
      try {
         // Walks up from the block's runtime class until some class declares a field named "meta",
         // because getDeclaredField only sees fields declared on that exact class.
         java.lang.reflect.Field metaField = null;
         Class<?> currentClass = block.getClass();
         while (currentClass != null && metaField == null) {
            try {
               metaField = currentClass.getDeclaredField("meta");
            } catch (NoSuchFieldException e) {
               currentClass = currentClass.getSuperclass();
            }
         }

         if (metaField != null) {
            metaField.setAccessible(true);
            Object metaObj = metaField.get(block);
            if (metaObj instanceof JsonContainer.Entry) {
               meta = (JsonContainer.Entry) metaObj;
            }
         }
      } catch (Exception e) {
         // Silently fail - will use defaults
      }
      
      // Without a readable meta entry there is no color, and the material falls back to the
      // minimum cost of 1.
      if (meta == null) {
         red = -1;
         green = -1;
         blue = -1;
         material = 1;
         return;
      }
      
      // Set crafting color values
      if (meta != null && meta.crafting_color[0] >= 0.0F && meta.crafting_color[1] >= 0.0F && meta.crafting_color[2] >= 0.0F) {
         // Example: crafting_color of 75, 40, 0 gives round(24.0) = 24, round(12.8) = 13 and 0.
         this.red = Math.round((meta.crafting_color[0] / 100.0F) * CRAFTING_SCALE);
         this.green = Math.round((meta.crafting_color[1] / 100.0F) * CRAFTING_SCALE);
         this.blue = Math.round((meta.crafting_color[2] / 100.0F) * CRAFTING_SCALE);
      }

      if (block instanceof DecocraftBlock decoblock) {
         try {
            // The volume of the first shape's bounding box, rounded up and clamped to 1..10,
            // becomes the material cost. Extents of 1, 1, 1 cost 1, extents of 2, 1.5, 1 cost 3,
            // and any volume above 9 costs 10.
            class_238 bounds = decoblock.getShape()[0].method_1107();
            this.material = Math.min(Math.max(
                  (int) Math.ceil((bounds.field_1320 - bounds.field_1323) * (bounds.field_1325 - bounds.field_1322)
                        * (bounds.field_1324 - bounds.field_1321)),
                  1), 10);
         } catch (UnsupportedOperationException eme) {
            // Shape has no bounds; use the smallest material cost
            this.material = 1;
         }
      } else {
         // Other blocks still need a material value
         this.material = 1;
      }
   }

   @Override
   public class_1269 method_7884(class_1838 context) {
      // Check if this is a wall covering (painting) - if so, place as underlay
      class_2248 block = this.method_7711();
      // The meta entry is read again on each use. A null result, from any reflection failure,
      // sends the click down the normal placement path.
      JsonContainer.Entry meta = getBlockMeta(block);
      
      if (meta != null && "painting".equals(meta.type)) {
         return placeUnderlay(context, meta);
      }
      return super.method_7884(context);
   }
   
   /**
    * Gets the meta from a DecocraftBlock via reflection
    */
   private JsonContainer.Entry getBlockMeta(class_2248 block) {
      // Uses the same hierarchy walk as the constructor. It returns null when no class declares
      // "meta", when the value is not a JsonContainer.Entry, or when reflection throws.
      try {
         // Try to find 'meta' field in the block class hierarchy
         java.lang.reflect.Field metaField = null;
         Class<?> currentClass = block.getClass();
         while (currentClass != null && metaField == null) {
            try {
               metaField = currentClass.getDeclaredField("meta");
            } catch (NoSuchFieldException e) {
               currentClass = currentClass.getSuperclass();
            }
         }
         
         if (metaField == null) {
            return null;
         }
         
         metaField.setAccessible(true);
         Object metaObj = metaField.get(block);
         if (!(metaObj instanceof JsonContainer.Entry)) {
            return null;
         }
         return (JsonContainer.Entry) metaObj;
      } catch (Exception e) {
         return null;
      }
   }
   
   /**
    * Places a wall covering (underlay) instead of a block
    */
   private class_1269 placeUnderlay(class_1838 context, JsonContainer.Entry meta) {
      class_1937 world = context.method_8045();
      class_2338 clickedPos = context.method_8037();
      class_1657 player = context.method_8036();
      class_2350 side = context.method_8038();
      class_2350 facing;
      // Get facing direction - for vertical blocks, use player look direction
      if (side == class_2350.field_11036 || side == class_2350.field_11033) {
         // Clicking top or bottom - use player look direction
         facing = context.method_8042().method_10153(); // Opposite of look direction
      } else {
         // On a side face the covering faces outward along the clicked side.
         facing = side;
      }
      
      UnderlayManager manager = UnderlayManager.get(world);
      class_2680 clickedState = world.method_8320(clickedPos);
      // The covering is stored in the space next to the clicked face, which is the first position
      // ToolModelSwitch checks.
      class_2338 placementPos = clickedPos.method_10093(side);
      
      // Nothing to attach to when clicking air
      if (clickedState.method_26215()) {
         return class_1269.field_5814;
      }
      
      // Only the server writes to the manager and sends sync packets. The client skips storage but
      // still plays the sound, consumes the item and returns success.
      if (!world.method_8608() && world instanceof class_3218) {
         String modelId = meta.model;
         // Prefer the decoref, falling back to the material id
         String materialId = meta.decoref != null ? meta.decoref : meta.material;
         // The underlay keeps the entry's model id together with the chosen material id and the
         // computed facing.
         UnderlayData underlayData = new UnderlayData(modelId, materialId, facing);
         manager.setUnderlay(placementPos, underlayData);
         
         // Sync to clients
         class_3218 serverWorld = (class_3218) world;
         SSyncUnderlayAdd packet = SSyncUnderlayAdd.createPacket(placementPos, underlayData);
         // Every player in this server world receives the packet, not only those near
         // placementPos.
         for (class_3222 serverPlayer : serverWorld.method_18456()) {
            DecocraftPacketHandler.sendToPlayer(packet, serverPlayer);
         }
      }
      
      // The sound plays at the placement position, not at the clicked block.
      world.method_8396(null, placementPos, class_3417.field_15226, class_3419.field_15245, 1.0F, 1.0F);
      
      // When the context has no player, no item is consumed.
      if (player != null && !player.method_68878()) {
         context.method_8041().method_7934(1);
      }
      
      return class_1269.field_5812;
   }

   // Lets water blocks be placed on top of water, like lily pads.
   @Override
   public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand) {
      // Anything other than a DecoWaterBlock uses the default placement.
      if (!(this.method_7711() instanceof DecoWaterBlock)) {
         return super.method_7836(world, player, hand);
      }
      class_1799 itemStack = player.method_5998(hand);
      // A miss returns field_5811 at once. A hit on anything other than water falls through to the
      // default use at the end.
      class_239 hitResult = method_7872(world, player, class_3959.class_242.field_1345);
      if (hitResult.method_17783() == class_239.class_240.field_1333)
      {
         return class_1269.field_5811;
      }
      if (hitResult.method_17783() == class_239.class_240.field_1332)
      {
         class_3965 blockHitResult = (class_3965) hitResult;
         class_2338 pos = blockHitResult.method_17777();
         // The hit counts as water when either the block itself or the fluid state at that
         // position is water.
         if (world.method_8320(pos).method_27852(class_2246.field_10382) || world.method_8316(pos).method_39360(class_3612.field_15910)) {
            class_2338 surfacePos = pos;
            // Climb to the topmost water block of the column
            while (world.method_8320(surfacePos.method_10084()).method_27852(class_2246.field_10382)) {
               surfacePos = surfacePos.method_10084();
            }
            // First space above the water surface
            class_2338 placePos = surfacePos.method_10084();

            // Placement is attempted only if that space is empty or passes method_45474; otherwise
            // the default use runs.
            if (world.method_8320(placePos).method_26215()
                  || world.method_8320(placePos).method_45474()) {
               // The built hit sits at the center of placePos with the upward face, so the
               // placement context targets placePos itself.
               class_1750 placementContext = new class_1750(player, hand, itemStack,
                     new class_3965(class_243.method_24953(placePos), class_2350.field_11036, placePos, false));
               class_1269 result = method_7712(placementContext);
               // A failed placement also falls through to the default use below.
               if (result.method_23665()) {
                  return class_1269.field_5812;
               }
            }
         }
      }
      return super.method_7836(world, player, hand);
   }

   @Override
   protected boolean method_7709(class_1750 context, class_2680 state) {
      // For water blocks, canPlaceWaterBlock replaces the inherited check entirely.
      if (method_7711() instanceof DecoWaterBlock) {
         return canPlaceWaterBlock(context, state);
      }
      return super.method_7709(context, state);
   }

   // Uses the placement context unchanged
   public class_1750 method_16356(class_1750 context) {
      return context;
   }

   /**
    * Checks three cases in order: the target is water, the target is air with water below, or the
    * block below passes method_26216. Air above a pond passes the second check, air above a block
    * passing method_26216 passes the third, and air above air fails.
    */
   private boolean canPlaceWaterBlock(class_1750 context, class_2680 state) {
      class_2338 targetPos = context.method_8037();
      class_1937 world = context.method_8045();
      class_2680 targetBlockState = world.method_8320(targetPos);

      // Allow placement on water blocks (for stacking)
      if (targetBlockState.method_27852(class_2246.field_10382) ||
            world.method_8316(targetPos).method_39360(class_3612.field_15910)) {
         return true;
      }

      // If target is air, allow placement directly above water
      if (targetBlockState.method_26215()) {
         class_2338 belowPos = targetPos.method_10074();
         // Check if below position is water
         if (world.method_8320(belowPos).method_27852(class_2246.field_10382) ||
               world.method_8316(belowPos).method_39360(class_3612.field_15910)) {
            return true;
         }
      }

      // Otherwise require a solid block below
      class_2338 belowPos = targetPos.method_10074();
      class_2680 belowState = world.method_8320(belowPos);
      if (belowState.method_26216()) {
         return true;
      }

      return false;
   }
}
