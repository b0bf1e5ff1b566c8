/**
 * Helpers that read and rewrite Entity objects, whose kind picks a branch and whose slots and ints
 * arrays hold child entities, tables and counters. Several methods fill an Entity's child list or
 * table slots with values fetched by numeric id through Engine.nextValue, relative to a source
 * entity held in a slot. adjustCounts either marks flags in an int array stored in slot 0 or adds
 * to counters that are capped at 99999999. updateSlots redraws per-row labels only when the cached
 * counts in slots[29] change. splitLines cuts byte text into trimmed fields, moving a cursor kept
 * in ints[0] as it goes. The static fields are shared state visible to any caller, and setLevel
 * reads levelEntity.
 */
public final class NodeHelpers {
   public static short[] shortTable;
   public static short shortValue;
   public static Handle primaryHandle;
   public static boolean flag;
   public static Object sharedObject;
   public static Entity currentEntity;
   public static Entity levelEntity;
   public static int counter;
   public static short[] shortBuffer;
   public static int[] intTable;
   public static Handle secondaryHandle;

   public static short findHeight(Entity var0) {
      // Recurses while the node's kind is 118, each time on whatever getCurrentNode returns, and
      // yields variant from the first node of another kind.
      return var0.kind != 118 ? var0.variant : findHeight(getCurrentNode());
   }

   /**
    * var0 is the target whose counters change and var1 is the source; var1.kind picks the case and
    * whether var0.kind is 30 picks between the two paths in each case.
    */
   public static void adjustCounts(Entity var0, Entity var1) {
      switch (var1.kind) {
         case 24:
            // When the target is not kind 30, GameCore.beginUpdate runs before any flag is set and
            // Engine.updateCounts runs after, so both calls bracket the change to the int array in
            // slot 0.
            if (var0.kind != 30) {
               GameCore.beginUpdate(var0);
               // Sets bit 0 of element 4 through orOne, but only when both source conditions hold.
               if (var1.shortSlots[4] != 0 && var1.ints[8] == 1) {
                  ((int[])var0.slots[0])[4] = orOne(((int[])var0.slots[0])[4]);
               }

               Engine.updateCounts(var1, var0);
            } else {
               // For a kind 30 target, updateStep gets a case index: 1 here, 2 for kind 64, 3 for
               // kind 67 and 0 for the default.
               updateStep(var1, 1, var0);
            }
            break;
         case 64:
            if (var0.kind != 30) {
               GameCore.beginUpdate(var0);
               if (GameCore.getDetails(var1).ints[1] == 5) {
                  ((int[])var0.slots[0])[3] = orOne(((int[])var0.slots[0])[3]);
               }

               Engine.updateCounts(var1, var0);
            } else {
               updateStep(var1, 2, var0);
               if (MenuLogic.isEmptyState(var1)) {
                  // Math.min keeps the counter at or below 99999999, so a value already at the cap
                  // stays there. The early return skips the break, which has the same effect since
                  // nothing follows the switch.
                  var0.ints[5] = Math.min(var0.ints[5] + 1, 99999999);
                  return;
               }
            }
            break;
         case 67:
            if (var0.kind != 30) {
               GameCore.beginUpdate(var0);
               // var4 stays 0 unless getState2 is 5 or 6, and only then does it take
               // GameCore.getAmount.
               int var4 = 0;
               int var2 = Engine.getState2(var1);
               if (var2 >= 5 && var2 < 7) {
                  var4 = GameCore.getAmount(var1);
               }

               // For example, an amount of 3 with a total of 300 gives 300 <= 300 and the flag is
               // set, while a total of 299 leaves it unset. With var4 at 0 the test holds whenever
               // the total is 0 or more.
               if (100 * var4 <= getTotal(var1)) {
                  ((int[])var0.slots[0])[5] = orOne(((int[])var0.slots[0])[5]);
               }

               Engine.updateCounts(var1, var0);
            } else {
               updateStep(var1, 3, var0);
               if (MenuLogic.isEmptyState(var1)) {
                  var0.ints[4] = Math.min(var0.ints[4] + 1, 99999999);
                  return;
               }
            }
            break;
         default:
            if (var0.kind != 30) {
               GameCore.beginUpdate(var0);
               // Follows the root's slot 10, then that entity's slot 15, and flags element 2 when
               // its first int is 5 or more.
               if (((Entity)((Entity)Engine.getRoot().slots[10]).slots[15]).ints[0] >= 5) {
                  ((int[])var0.slots[0])[2] = orOne(((int[])var0.slots[0])[2]);
               }

               Engine.updateCounts(var1, var0);
            } else {
               updateStep(var1, 0, var0);
               // Adds to ints[2] the number of rows in var1.slots[7] that Engine.isReady accepts.
               // The result is capped, so 99999990 plus 20 ready rows gives 99999999.
               int var5 = var0.ints[2];
               int var3 = 0;
               int var6 = MenuLogic.getRowCount((Entity)var1.slots[7]);

               for(int var7 = 0; var7 < var6; ++var7) {
                  if (Engine.isReady(GameCore.getRow(var7, (Entity)var1.slots[7]))) {
                     ++var3;
                  }
               }

               var0.ints[2] = Math.min(var5 + var3, 99999999);
               // A second pass over the same rows counts those whose getStatus is above 21 and
               // adds them to ints[3] under the same cap.
               var5 = var0.ints[3];
               var3 = 0;
               var6 = MenuLogic.getRowCount((Entity)var1.slots[7]);

               for(int var8 = 0; var8 < var6; ++var8) {
                  if (Engine.getStatus(false, GameCore.getRow(var8, (Entity)var1.slots[7])) > 21) {
                     ++var3;
                  }
               }

               var0.ints[3] = Math.min(var5 + var3, 99999999);
            }
      }

   }

   /**
    * Rebuilds var0's child list from var1. A kind 74 var1 is unwrapped through its slot 0 until
    * some other kind is reached.
    */
   public static void emitOperands(Entity var0, Entity var1) {
      if (var1.kind == 74) {
         emitOperands(var0, (Entity)var1.slots[0]);
      } else {
         // The count is read once before the loop, and removing at index 0 that many times clears
         // the first ints[1] children.
         int var2 = var0.ints[1];

         for(int var3 = 0; var3 < var2; ++var3) {
            GameCore.removeAt(var0, 0);
         }

         Entity var4 = (Entity)var1.slots[4];
         switch (var4.kind) {
            case 5:
               Entity var7 = (Entity)((Entity)var4.slots[19]).slots[0];
               int[] var10 = (int[])((Entity)var4.slots[15]).slots[9];

               // Every insert goes to index 0, so walking the four entries from 3 down to 0 leaves
               // their values in ascending index order at the front of the list.
               for(int var14 = 3; var14 >= 0; --var14) {
                  int var18 = var10[var14];
                  if (var18 != 0) {
                     int var19;
                     label97: {
                        // Each entry value 13, 14, 15, 18 or 65 maps to id 25, 26, 27, 28 or 24.
                        // Any other nonzero value keeps id 29, and an entry of 0 adds nothing.
                        var19 = 29;
                        switch (var18) {
                           case 13:
                              var19 = 25;
                              break label97;
                           case 14:
                              var19 = 26;
                              break label97;
                           case 15:
                              var19 = 27;
                              break label97;
                           case 18:
                              var19 = 28;
                              break label97;
                           case 65:
                              var19 = 24;
                              break label97;
                        }

                     }

                     Entity var11 = (Entity)Engine.nextValue(var19, var7);
                     Engine.insertChild(var0, var11, 0);
                  }
               }
               break;
            case 44:
               Entity var5 = (Entity)((Entity)var4.slots[22]).slots[0];
               // Ids 176, 175 and 174 go in that order to the front, so when all three apply the
               // list starts 174, 175, 176. The first and last depend on the same test of ints[8].
               if (((Entity)var4.slots[26]).ints[8] > 0) {
                  Entity var6 = (Entity)Engine.nextValue(176, var5);
                  Engine.insertChild(var0, var6, 0);
               }

               if (MenuLogic.isChanged((Entity)var4.slots[26])) {
                  Entity var8 = (Entity)Engine.nextValue(175, var5);
                  Engine.insertChild(var0, var8, 0);
               }

               if (((Entity)var4.slots[26]).ints[8] > 0) {
                  Entity var9 = (Entity)Engine.nextValue(174, var5);
                  Engine.insertChild(var0, var9, 0);
               }
               break;
            case 147:
               Entity var13 = (Entity)((Entity)var4.slots[20]).slots[0];
               // Id 14 is added only when ints[4] of slot 28 is 2 and that entity reports a
               // change. Id 13 is always inserted after it, which puts 13 ahead of 14.
               if (((Entity)var4.slots[28]).ints[4] == 2 && MenuLogic.isChanged((Entity)var4.slots[28])) {
                  Entity var16 = (Entity)Engine.nextValue(14, var13);
                  Engine.insertChild(var0, var16, 0);
               }

               Entity var17 = (Entity)Engine.nextValue(13, var13);
               Engine.insertChild(var0, var17, 0);
               break;
            default:
               Entity var12 = (Entity)var4.slots[16];
               Entity var15 = (Entity)((Entity)var4.slots[15]).slots[0];
               if (MenuLogic.isChanged(var12)) {
                  Entity var20 = (Entity)Engine.nextValue(24, var15);
                  Engine.insertChild(var0, var20, 0);
               }

               // Id 23 needs a mode other than 1 and a first int other than 4. Id 22 is inserted
               // last in every case, so it always ends up first.
               if (1 != GameCore.getMode(var12) && var12.ints[0] != 4) {
                  Entity var22 = (Entity)Engine.nextValue(23, var15);
                  Engine.insertChild(var0, var22, 0);
               }

               Entity var24 = (Entity)Engine.nextValue(22, var15);
               Engine.insertChild(var0, var24, 0);
         }

      }
   }

   public static void setLevel(int var0) {
      // Calls applyLevel only when the requested value differs from ints[1] of levelEntity, so
      // repeating the same level does nothing.
      if (levelEntity.ints[1] != var0) {
         GameCore.applyLevel(var0, false, levelEntity);
      }

   }

   /**
    * Fills slots of var1 with values fetched by id relative to the entity in var0.slots[0]. The
    * arrays in var1's slots must already exist and be large enough, because the code only writes
    * into them.
    */
   public static void initTables(Entity var0, Entity var1) {
      switch (var1.kind) {
         case 125:
            // Ids are not in slot order here: 178, 179, 182, 183, 184, 185 and 181 go to slots 2,
            // 3, 6, 7, 4, 5 and 8, and ids 186 to 195 fill slots[9][0] to [9].
            Entity var3 = (Entity)var0.slots[0];
            Entity var2 = (Entity)Engine.nextValue(178, var3);
            var1.slots[2] = var2;
            var2 = (Entity)Engine.nextValue(179, var3);
            var1.slots[3] = var2;
            var2 = (Entity)Engine.nextValue(182, var3);
            var1.slots[6] = var2;
            var2 = (Entity)Engine.nextValue(183, var3);
            var1.slots[7] = var2;
            var2 = (Entity)Engine.nextValue(184, var3);
            var1.slots[4] = var2;
            var2 = (Entity)Engine.nextValue(185, var3);
            var1.slots[5] = var2;
            var2 = (Entity)Engine.nextValue(181, var3);
            var1.slots[8] = var2;

            for(int var11 = 0; var11 < 10; ++var11) {
               var2 = (Entity)Engine.nextValue(186 + var11, var3);
               ((Entity[])var1.slots[9])[var11] = var2;
            }

            return;
         case 134:
            Entity var5 = (Entity)var0.slots[0];
            // Id 0 goes to slot 2, and ids 1 to 10 fill elements 0 to 9 of the array in slot 3.
            Entity var4 = (Entity)Engine.nextValue(0, var5);
            var1.slots[2] = var4;

            for(int var10 = 0; var10 < 10; ++var10) {
               var4 = (Entity)Engine.nextValue(1 + var10, var5);
               ((Entity[])var1.slots[3])[var10] = var4;
            }

            return;
         default:
            Entity var6 = (Entity)var0.slots[0];

            // Across these eight loops, element i of the slots[6] array always receives id 13 + i.
            // For example, element 126 gets id 139 and element 160, the last, gets id 173. The
            // array must hold at least 161 entries.
            for(int var7 = 0; var7 < 3; ++var7) {
               Entity var12 = (Entity)Engine.nextValue(13 + var7, var6);
               ((Entity[])var1.slots[6])[0 + var7] = var12;
            }

            for(int var8 = 0; var8 < 7; ++var8) {
               Entity var13 = (Entity)Engine.nextValue(16 + var8, var6);
               ((Entity[])var1.slots[6])[3 + var8] = var13;
            }

            for(int var9 = 0; var9 < 1; ++var9) {
               Entity var14 = (Entity)Engine.nextValue(23 + var9, var6);
               ((Entity[])var1.slots[6])[10 + var9] = var14;
            }

            for(int var15 = 0; var15 < 115; ++var15) {
               Entity var19 = (Entity)Engine.nextValue(24 + var15, var6);
               ((Entity[])var1.slots[6])[11 + var15] = var19;
            }

            for(int var16 = 0; var16 < 23; ++var16) {
               Entity var20 = (Entity)Engine.nextValue(139 + var16, var6);
               ((Entity[])var1.slots[6])[126 + var16] = var20;
            }

            for(int var17 = 0; var17 < 3; ++var17) {
               Entity var21 = (Entity)Engine.nextValue(162 + var17, var6);
               ((Entity[])var1.slots[6])[149 + var17] = var21;
            }

            for(int var18 = 0; var18 < 3; ++var18) {
               Entity var22 = (Entity)Engine.nextValue(165 + var18, var6);
               ((Entity[])var1.slots[6])[152 + var18] = var22;
            }

            for(int var23 = 0; var23 < 6; ++var23) {
               Entity var24 = (Entity)Engine.nextValue(168 + var23, var6);
               ((Entity[])var1.slots[6])[155 + var23] = var24;
            }
      }

   }

   /**
    * For each index from 4 down to 0, passes the flag that hasFlag reads from var1.slots[28] at
    * that index to addOffset on var0 at the same index. var0 must therefore hold at least five
    * entries.
    */
   private static void restoreStates(Entity[] var0, Entity var1) {
      Entity var2 = (Entity)var1.slots[28];

      for(int var3 = 4; var3 >= 0; --var3) {
         MenuLogic.addOffset(Engine.hasFlag(var3, var2), var0[var3]);
      }

   }

   /**
    * Updates the labels for rows 2, 1 and 0 of the entity in var1.slots[15]. The int array in
    * slots[29] caches the last shown values: elements 0 to 2 hold the first count and 3 to 5 hold
    * the total.
    */
   public static void updateSlots(boolean var0, Entity var1) {
      Entity var5 = (Entity)var1.slots[15];

      for(int var6 = 2; var6 >= 0; --var6) {
         Entity var7 = GameCore.getRow(var6, var5);
         int var2 = 0;
         // A missing row counts as 0, and a row with a count of 0 is deactivated without any
         // redraw.
         if (var7 != null) {
            var2 = countPrefix(true, true, var7);
         }

         boolean var3 = var2 > 0;
         if (var3) {
            boolean var10 = Engine.getStatus(false, var7) > 21;
            boolean var11;
            // var11 is decided per row. Row 2 needs a stage above 25. Rows at or beyond the depth
            // of slot 7 need a stage of 22 or more, which is the same as 22 to 25 or above 25.
            // Rows below that depth always pass.
            if (var6 == 2) {
               var11 = GameCore.getStage(var5) > 25;
            } else if (var6 >= MenuLogic.getDepth((Entity)var5.slots[7])) {
               int var16 = GameCore.getStage(var5);
               var11 = var16 >= 22 && var16 <= 25 || GameCore.getStage(var5) > 25;
            } else {
               var11 = true;
            }

            int var8;
            // When var11 is false the shown count comes from a second countPrefix call with its
            // first flag false. When var11 is true and the status is above 21 the shown count is
            // 0; otherwise it is the full count.
            if (!var11) {
               var8 = countPrefix(false, true, var7);
            } else if (!var10) {
               var8 = var2;
            } else {
               var8 = 0;
            }

            // Redraws only when the shown count or the total differs from the cached pair, which
            // avoids resetting text and positions on every call.
            if (var8 != ((int[])var1.slots[29])[0 + var6] || var2 != ((int[])var1.slots[29])[3 + var6]) {
               Entity var9;
               // Picks the label text. It is a fixed entity from slots[24][0] for a high status
               // and slots[24][1] for a ready row, or else built text: for example, a shown count
               // of 3 and a total of 5 gives 3, then the string "/", then 5, while equal counts
               // show only the total.
               if (var11 && Engine.getStatus(false, var7) > 21) {
                  var9 = ((Entity[])var1.slots[24])[0];
               } else if (!var11 || (var6 != 2 || !Engine.isReady(var7)) && (var6 != 0 || !Engine.isReady((Entity)((Entity)var1.slots[15]).slots[7]))) {
                  if (!var11 && var8 != var2) {
                     Entity var15 = new Entity(var8, 57);
                     var9 = var15;
                     Engine.lookupRes(GameCore.fromString("/"), var15);
                     Engine.lookupRes(new Entity(var2, 57), var15);
                  } else {
                     var9 = new Entity(var2, 57);
                  }
               } else {
                  var9 = ((Entity[])var1.slots[24])[1];
               }

               // The size computed for the new text sets the x value of the label in slots[25].
               // The companion in slots[28] is placed 6 further along, and each keeps the value
               // returned by getHeaderValue.
               int var13 = Engine.computeSize(var9, (Entity)((Entity[])var1.slots[25])[var6].slots[2]);
               GameCore.setText(var9, ((Entity[])var1.slots[25])[var6]);
               Entity var14 = ((Entity[])var1.slots[25])[var6];
               setPosition((short)var13, getHeaderValue(((Entity[])var1.slots[25])[var6]), var14);
               var14 = ((Entity[])var1.slots[28])[var6];
               setPosition((short)(var13 + 6), getHeaderValue(((Entity[])var1.slots[28])[var6]), var14);
               // With var0 true, resetState runs on one of two entities in slots[26]: index row
               // for the high-status case and row + 3 otherwise.
               if (var0) {
                  if (var11 && var10) {
                     MenuLogic.resetState(((Entity[])var1.slots[26])[0 + var6]);
                  } else {
                     MenuLogic.resetState(((Entity[])var1.slots[26])[3 + var6]);
                  }
               }

               ((int[])var1.slots[29])[0 + var6] = var8;
               ((int[])var1.slots[29])[3 + var6] = var2;
            }
         }

         // Runs for every row, changed or not, so activity always tracks whether the row's count
         // is above 0.
         MenuLogic.setActive(var3, ((Entity[])var1.slots[28])[var6]);
      }

   }

   public static short[] packShorts(short var0, short var1, short var2, short var3) {
      // Each call returns a new four-element array in argument order.
      short[] var4 = new short[]{var0, var1, var2, var3};
      return var4;
   }

   /**
    * Reads up to var1 fields from the text in var0.slots[1], using the separator in var0.slots[0]
    * and the cursor in var0.ints[0]. Returns null when var1 is 0 or less, otherwise an array of
    * length var1.
    */
   public static Entity[] splitLines(Entity var0, int var1, Entity var2) {
      Entity[] var3 = null;
      if (var1 > 0) {
         var3 = new Entity[var1];
         int var4 = 0;

         while(true) {
            // When state is 0, runs of separators are skipped together. Otherwise a second
            // separator in a row marks an empty field. For example, with a separator of "," and
            // text "a,,b", state 0 gives "a" and "b", while any other state gives "a", "" and "b",
            // provided matchesPrefix reports a match wherever the separator occurs.
            boolean var6 = false;
            Entity var5 = (Entity)var0.slots[1];
            int var9 = var0.ints[0];
            int var16 = MenuLogic.lengthOf((byte[])var5.slots[0]);
            int var17 = MenuLogic.lengthOf((byte[])((Entity)var0.slots[0]).slots[0]);
            boolean var8 = true;

            // look past leading separators for the start of another field
            for(; var9 < var16 && !var6; var9 += var17) {
               if (Engine.matchesPrefix((byte[])var5.slots[0], var9, var17, var0)) {
                  if (var8) {
                     var8 = var0.state == 0;
                  } else {
                     var6 = true;
                  }
               } else {
                  var6 = true;
               }
            }

            // If only separators or nothing remain, or the array is full, it is returned as is.
            // Any entries not yet filled stay null.
            if (!var6 || var4 >= var1) {
               return var3;
            }

            Entity var15 = new Entity(57);
            byte[] var18 = (byte[])((Entity)var0.slots[1]).slots[0];
            int var19 = MenuLogic.lengthOf((byte[])((Entity)var0.slots[0]).slots[0]);
            int var20 = MenuLogic.lengthOf((byte[])((Entity)var0.slots[1]).slots[0]);
            // Starts one position before the cursor so the first increment tests the cursor
            // itself.
            int var21 = var0.ints[0] - 1;
            boolean var22 = true;

            while(var21 < var20) {
               ++var21;
               if (!Engine.matchesPrefix(var18, var21, var19, var0)) {
                  continue;
               }

               // A separator met at the cursor while skipping is still allowed moves the cursor
               // past it. Any other separator ends the field. If none is found, var21 runs to the
               // text length.
               if (var0.ints[0] != var21 || !var22) {
                  break;
               }

               var22 = var0.state == 0;
               var0.ints[0] = var0.ints[0] + var19;
               var21 += var19 - 1;
            }

            // The field spans from the cursor up to the separator, and the cursor is left on that
            // separator for the next pass to skip.
            Entity var10 = new Entity((Entity)var0.slots[1], var0.ints[0], var21 - var0.ints[0], 57);
            var0.ints[0] = var21;
            int var11 = 0;

            int var12;
            // Trims bytes equal to 32 from both ends. A field made only of such bytes ends with
            // var13 at 0.
            for(var12 = MenuLogic.lengthOf(((byte[])var10.slots[0])) - 1; var11 <= var12 && ((byte[])var10.slots[0])[var11] == 32; ++var11) {
            }

            while(var11 <= var12 && ((byte[])var10.slots[0])[var12] == 32) {
               --var12;
            }

            int var13 = var12 - var11 + 1;
            GameCore.appendText(Engine.subFrame(var11, var13, var10), var15);
            var3[var4++] = var15;
         }
      }

      return var3;
   }

   /**
    * Negative values go through GameCore.fromInt unchanged. For 0 or more, byte 36 is inserted at
    * index 0 of the text built from the number.
    */
   public static Entity makeInt(int var0) {
      if (var0 < 0) {
         return GameCore.fromInt(var0);
      } else {
         Entity var1 = new Entity(var0, 57);
         Engine.insertByte(0, (byte)36, var1);
         return var1;
      }
   }

   /**
    * Creates and stores the fields each kind needs. Ten listed kinds also set ints[1] to 1 and
    * create slot 6 from their own ints[0].
    */
   public static void initFields(Entity var0) {
      switch (var0.kind) {
         case 6:
            Entity var14 = Engine.createByIndex(65538);
            var0.slots[0] = var14;
            return;
         case 48:
         case 60:
         case 80:
         case 107:
         case 115:
         case 121:
         case 129:
         case 143:
         case 186:
         case 199:
            var0.ints[1] = 1;
            Entity var1 = Engine.createByIndex(var0.ints[0]);
            var0.slots[6] = var1;
            return;
         case 50:
            var1 = Engine.createByIndex(0);
            var0.slots[0] = var1;
            return;
         case 68:
            var1 = Engine.createByIndex(32769);
            var0.slots[2] = var1;
            return;
         case 106:
            // linkTarget runs first for these kinds. Slot 7 is then attached to the entity at slot
            // 10 of the root's slot 10 only after it has been assigned, because attachTo reads it
            // back from the slot.
            linkTarget(var0);
            Entity var16 = Engine.createByIndex(2785365);
            var0.slots[11] = var16;
            Entity var17 = Engine.createByIndex(688149);
            var0.slots[10] = var17;
            Entity var18 = Engine.createByIndex(524304);
            var0.slots[7] = var18;
            Entity var3 = (Entity)((Entity)Engine.getRoot().slots[10]).slots[10];
            GameCore.attachTo((Entity)var0.slots[7], var3);
            return;
         case 112:
         case 126:
         case 156:
         case 179:
         case 193:
            linkTarget(var0);
            return;
         case 142:
            linkTarget(var0);
            Entity var4 = Engine.createByIndex(2719827);
            var0.slots[10] = var4;
            Entity var5 = Engine.createByIndex(491535);
            var0.slots[7] = var5;
            Entity var19 = (Entity)((Entity)Engine.getRoot().slots[10]).slots[10];
            GameCore.attachTo((Entity)var0.slots[7], var19);
            return;
         case 181:
            linkTarget(var0);
            Entity var7 = Engine.createByIndex(2654289);
            var0.slots[10] = var7;
            Entity var8 = Engine.createByIndex(458766);
            var0.slots[7] = var8;
            Entity var20 = (Entity)((Entity)Engine.getRoot().slots[10]).slots[10];
            GameCore.attachTo((Entity)var0.slots[7], var20);
            return;
         case 196:
            linkTarget(var0);
            Entity var10 = Engine.createByIndex(2424906);
            var0.slots[10] = var10;
            var10 = Engine.createByIndex(688149);
            var0.slots[11] = var10;
            var10 = Engine.createByIndex(655380);
            var0.slots[12] = var10;
            Entity var11 = Engine.createByIndex(425997);
            var0.slots[7] = var11;
            Entity var21 = (Entity)((Entity)Engine.getRoot().slots[10]).slots[10];
            GameCore.attachTo((Entity)var0.slots[7], var21);
            return;
         default:
            linkTarget(var0);
            // Recurses into a non-null slot 6, so a nested entity is set up with the rules for its
            // own kind before this one finishes.
            if ((Entity)var0.slots[6] != null) {
               initFields((Entity)var0.slots[6]);
            }

            Entity var12 = Engine.createByIndex(131076);
            var0.slots[8] = var12;
            // Elements 2 and 3 of the slots[10] array get separate new entities, so the two do not
            // share state. The array must already exist.
            Entity var2 = new Entity(new Entity(9), 197);
            ((Entity[])var0.slots[10])[2] = var2;
            var2 = new Entity(new Entity(9), 197);
            ((Entity[])var0.slots[10])[3] = var2;
      }
   }

   public static Entity getSlot(int var0, Entity var1) {
      // No bounds check is made: an index outside the slots[4] array throws
      // ArrayIndexOutOfBoundsException.
      return ((Entity[])var1.slots[4])[var0];
   }

   /**
    * Each case first calls updateButtons, then sets the style of the second button in slots[3]
    * according to canAdvance, using 59 or 57, 51 or 50, 25 or 23, or 40 or 39 by kind.
    */
   public static void writeReturn(Entity var0) {
      int var2;
      Entity var3;
      switch (var0.kind) {
         case 106:
            MenuLogic.updateButtons(var0);
            Entity var22 = (Entity)var0.slots[6];
            Entity var23 = ((Entity[])var0.slots[3])[1];
            var2 = canAdvance(var22) ? 59 : 57;
            GameCore.setStyle(var2, var23);
            // For the listed ints[4] values the first button is set to unhighlighted. Any other
            // value leaves it as updateButtons left it.
            if (var22.ints[4] == 9 || var22.ints[4] == 10 || var22.ints[4] == 3 || var22.ints[4] == 4 || var22.ints[4] == 5 || var22.ints[4] == 6 || var22.ints[4] == 7 || var22.ints[4] == 11 || var22.ints[4] == 12 || var22.ints[4] == 13 || var22.ints[4] == 14 || var22.ints[4] == 15 || var22.ints[4] == 1 || var22.ints[4] == 17 || var22.ints[4] == 16) {
               setHighlighted(false, ((Entity[])var0.slots[3])[0]);
               return;
            }

            return;
         case 112:
            MenuLogic.updateButtons(var0);
            return;
         case 142:
            MenuLogic.updateButtons(var0);
            // Only this case takes its source from getSource. The others read slot 6.
            var3 = getSource(var0);
            Entity var6 = ((Entity[])var0.slots[3])[1];
            var2 = canAdvance(var3) ? 51 : 50;
            GameCore.setStyle(var2, var6);
            if (var3.ints[4] == 3 || var3.ints[4] == 5) {
               setHighlighted(false, ((Entity[])var0.slots[3])[0]);
               return;
            }

            return;
         case 196:
            MenuLogic.updateButtons(var0);
            Entity var21 = (Entity)var0.slots[6];
            Entity var24 = ((Entity[])var0.slots[3])[1];
            var2 = canAdvance(var21) ? 25 : 23;
            GameCore.setStyle(var2, var24);
            var2 = GameCore.getStage(var21);
            if (var2 == 3 || var2 == 5 || var2 == 7 || var2 == 9 || var2 == 4 || var2 == 6 || var2 == 8 || var2 == 10 || var2 == 22 || var2 == 23 || var2 == 24 || var2 == 25 || var2 == 26) {
               setHighlighted(false, ((Entity[])var0.slots[3])[0]);
               return;
            }

            return;
         default:
            MenuLogic.updateButtons(var0);
            var3 = (Entity)var0.slots[6];
            Entity var4 = ((Entity[])var0.slots[3])[1];
            var2 = canAdvance(var3) ? 40 : 39;
            GameCore.setStyle(var2, var4);
            // When ints[4] is 0, the second button gets the text fetched with id 391 and style 30,
            // and the first button gets style 65 if marked or 37 if not. The method returns before
            // the highlight check.
            if (var3.ints[4] == 0) {
               var2 = 391;
               Entity var5 = (Entity)Engine.nextValue(var2, (Entity)((Entity)var0.slots[10]).slots[0]);
               var2 = isMarked(var3) ? 65 : 37;
               GameCore.setStyle(var2, ((Entity[])var0.slots[3])[0]);
               GameCore.setText(var5, var4);
               GameCore.setStyle(30, var4);
               return;
            }

            if (var3.ints[4] == 4 || var3.ints[4] == 5 || var3.ints[4] == 6) {
               setHighlighted(false, ((Entity[])var0.slots[3])[0]);
               return;
            }
      }

   }

   public static boolean isEnabled() {
      // True whenever the state of the frame from Engine.getFrameC is nonzero.
      return Engine.getFrameC().state != 0;
   }

}
