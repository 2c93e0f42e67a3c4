/*
 * Switches the model of decorative content when the tool is used on a block. Underlays are tried
 * first, at the space next to the clicked face and then at the clicked position. After that, the
 * clicked block is passed to onToolModelSwitch on DecocraftBlock, DecoAnimatedBlock or
 * DecoBedBlock. On the client each handled case returns success without changing anything, leaving
 * the change to the server, and unhandled clicks return field_5811. Underlay switches follow the
 * current material's script link and are sent to every player in the server world.
 */
package com.lanvorio.dcnature.common.items;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleBlocks;
import com.lanvorio.dcnature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.dcnature.common.blocks.DecoBedBlock;
import com.lanvorio.dcnature.common.blocks.DecocraftBlock;
import com.lanvorio.dcnature.common.underlay.UnderlayData;
import com.lanvorio.dcnature.common.underlay.UnderlayManager;
import com.lanvorio.dcnature.network.DecocraftPacketHandler;
import com.lanvorio.dcnature.network.server.SSyncUnderlayAdd;

import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class ToolModelSwitch extends class_1792 {
   public ToolModelSwitch(class_1792.class_1793 settings) {
      super(settings);
   }

   public class_1269 method_7884(class_1838 context) {
      class_1937 world = context.method_8045();
      class_2338 pos = context.method_8037();
      class_2680 state = world.method_8320(pos);
      UnderlayManager underlayManager = UnderlayManager.get(world);
      class_2350 clickedSide = context.method_8038();
      class_2338 underlayPos = pos.method_10093(clickedSide);

      // Underlays are stored at the position offset toward the clicked side
      if (underlayManager.hasUnderlay(underlayPos)) {
         if (world.method_8608()) {
            return class_1269.field_5812;
         }
         return switchUnderlayUsingScript(world, underlayPos, underlayManager);
      }

      // Also check at the clicked position
      if (underlayManager.hasUnderlay(pos)) {
         if (world.method_8608()) {
            return class_1269.field_5812;
         }
         return switchUnderlayUsingScript(world, pos, underlayManager);
      }

      // The three block types are checked in this order; a block matching none leaves the click
      // unhandled.
      if (state.method_26204() instanceof DecocraftBlock block) {
         if (world.method_8608()) {
            return class_1269.field_5812;
         }

         block.onToolModelSwitch(state, world, pos);
         return class_1269.field_21466;
      }

      if (state.method_26204() instanceof DecoAnimatedBlock animatedBlock) {
         if (world.method_8608()) {
            return class_1269.field_5812;
         }

         animatedBlock.onToolModelSwitch(state, world, pos);
         return class_1269.field_21466;
      }

      if (state.method_26204() instanceof DecoBedBlock bedBlock) {
         if (world.method_8608()) {
            return class_1269.field_5812;
         }        

         bedBlock.onToolModelSwitch(state, world, pos);
         return class_1269.field_21466;
      }

      return class_1269.field_5811;
   }

   /**
    * Switches underlay using script data.
    */
   private class_1269 switchUnderlayUsingScript(class_1937 world, class_2338 pos, UnderlayManager manager) {
      UnderlayData current = manager.getUnderlay(pos);
      if (!current.isValid()) return class_1269.field_5811;
      
      String currentMaterial = current.getMaterialId();
      // Materials are looked up by id in ModuleBlocks.MAT_TO_ENTRY. An id with no entry, no
      // script, no tool_modelswitch or no link leaves the underlay unchanged and returns
      // field_5811.
      JsonContainer.Entry currentEntry = ModuleBlocks.MAT_TO_ENTRY.get(currentMaterial);
      if (currentEntry == null) return class_1269.field_5811;
      
      // Script-driven switching only
      if (currentEntry.script == null || currentEntry.script.tool_modelswitch == null 
            || currentEntry.script.tool_modelswitch.link == null) {
         return class_1269.field_5811;
      }
      
      // Links can form a cycle: if A links to B and B links back to A, repeated clicks toggle
      // between the two. A link to an id missing from MAT_TO_ENTRY stops the switch with no
      // change.
      String nextMaterialId = currentEntry.script.tool_modelswitch.link;
      if (!ModuleBlocks.MAT_TO_ENTRY.containsKey(nextMaterialId)) {
         return class_1269.field_5811;
      }
      
      // Switch to next material
      JsonContainer.Entry nextEntry = ModuleBlocks.MAT_TO_ENTRY.get(nextMaterialId);
      // Only the model and material change; the facing is carried over from the current underlay.
      UnderlayData newUnderlay = new UnderlayData(nextEntry.model, nextMaterialId, current.getFacing());
      manager.setUnderlay(pos, newUnderlay);
      
      // The stored change is sent to every player in the server world so each client's underlay
      // copy matches.
      if (world instanceof class_3218 serverWorld) {
         SSyncUnderlayAdd packet = SSyncUnderlayAdd.createPacket(pos, newUnderlay);
         for (class_3222 serverPlayer : serverWorld.method_18456()) {
            DecocraftPacketHandler.sendToPlayer(packet, serverPlayer);
         }
      }
      
      // The sound is quieter and higher pitched than the placement sound in DecoBlockItem: 0.5
      // volume and 1.2 pitch, against 1.0 and 1.0.
      world.method_8396(null, pos, class_3417.field_15226, class_3419.field_15245, 0.5F, 1.2F);
      return class_1269.field_21466;
   }
}
