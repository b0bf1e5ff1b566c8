/*
 * Static helpers for a card-and-table game, built on one generic Tile node whose tag selects the
 * behaviour and whose slots, values, flags and short fields hold per-tag state. Most methods
 * branch on tag, and several follow a chain of slots until they reach the tag that owns the data,
 * as getDepth and getValueAt do. Screen nodes have loadResources, layout, startShow and dispose
 * hooks and take input through handleKey and handleEvent; handleKey passes game keys to
 * handleAction, which stores a numbered step in values[4] and calls GameCore.update. Shared state
 * hangs off the root node from GameCore: its slots[10] holds the audio, store and resource-cache
 * nodes among others, and its slots[4] holds the focus chain that focus and relinkRange rewrite.
 * load and save handle the same tags, and for each tag save writes the fields that load reads, in
 * the same order.
 */
import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Holds no fields and every method is static, so all state lives in the Tile arguments or in
 * GameCore.
 */
public final class GameHelper {
  // Walks both chains back to their common node, clearing the old one and marking the new one.
  private static void relinkRange(Tile node, Tile target, int count) {
    // The recursion ends when the two walks meet. focus passes the new chain length minus the old
    // one as count, so the longer chain is first shortened by that many steps, and then both walks
    // advance together until they reach their common node.
    if (node == target)
      return; 
    int remaining = count;
    Tile pending = null;
    // A count of zero or less means the old chain is at least as long, so its current node is
    // cleared and left behind and remaining moves one step toward zero. For example, an old chain
    // two nodes longer gives count -2, so two calls step only the old chain before both walks move
    // together.
    if (count <= 0) {
      GameLogic.setChainState(false, node);
      Tile moved = node = (Tile)node.slots[1];
      remaining = count + 1;
      if (moved == target)
        GameLogic.setChainState(true, target); 
    } 
    // A count of zero or more steps the new chain. Its node is held in pending and marked only
    // after the recursive call returns, so marks are applied from the common node back toward the
    // new head.
    if (count >= 0) {
      pending = target;
      target = (Tile)target.slots[1];
      remaining--;
    } 
    relinkRange(node, target, remaining);
    if (pending != null)
      GameLogic.setChainState(true, pending); 
  }

  public static void attachNode(Tile node, Tile parent) {
    // Clears index flag 3 on the node that getAudio returns before the tag 92 popup is created;
    // attachChild does the same with flag 41.
    GameUtils.setIndexFlag(3, false, (Tile)((Tile)GameCore.getRootNode().slots[10]).slots[10]);
    // The popup is stored in the parent's slots[8], the slot that handleKey closes and nulls
    // before it runs a game action.
    Tile created = new Tile(parent, (Tile)parent.slots[6], node, 92);
    parent.slots[8] = created;
    GameLogic.showPopup(created);
  }

  public static void refreshItem(Tile node) {
    // After the list in slots[12] is refreshed, focus and selection move to the child at values[6]
    // only when the list holds at least one item, so an empty list is left unselected.
    GameLogic.refreshList(node);
    if (((Tile)node.slots[12]).values[1] > 0) {
      focus(GameLogic.getChild(node.values[6], (Tile)node.slots[12]));
      GameLogic.selectIndex(node.values[6], true, (Tile)node.slots[12]);
    } 
  }

  public static void setDifficulty(int level, boolean flag, Tile node) {
    // Derives values[0] from the level: levels 0 to 8 map to 15, 20, 30, 40, 40, 90, 150, 250 and
    // 2000, and any other value, negatives included, gives 2500. For example, level 6 yields 150.
    node.values[1] = level;
    int threshold;
    if (level == 0) {
      threshold = 15;
    } else if (level == 1) {
      threshold = 20;
    } else if (level == 2) {
      threshold = 30;
    } else if (level == 3) {
      threshold = 40;
    } else if (level == 4) {
      threshold = 40;
    } else if (level == 5) {
      threshold = 90;
    } else if (level == 6) {
      threshold = 150;
    } else if (level == 7) {
      threshold = 250;
    } else if (level == 8) {
      threshold = 2000;
    } else {
      threshold = 2500;
    } 
    node.values[0] = threshold;
    // values[2] is set to 1 only when flag is true and the level is 8 or 9. Otherwise it keeps its
    // old value, so a later call with a lower level does not clear it.
    if (flag && (level == 9 || level == 8))
      node.values[2] = 1; 
  }

  public static Tile findMatch(Tile node) {
    // Only the first values[1] entries of the children array in slots[4] are examined.
    Tile[] children = (Tile[])node.slots[4];
    for (int i = 0; i < node.values[1]; i++) {
      // Returns the first selectable child whose slots[1] lies within slots[7], the view that
      // updateArrows and updateScrollArrows measure against.
      if (GameLogic.isSelectable(children[i]) && 
        GameLogic.contains((Tile)children[i].slots[1], (Tile)node.slots[7]))
        return children[i]; 
    } 
    // With no match, child 0 is returned even if it failed the test, so callers always get a node.
    // The list must therefore hold at least one child.
    return children[0];
  }

  private static Tile peekSlot(Tile node) {
    // Whatever the tag, the result is the node's slots[3]. The layout cases and the item-list code
    // use it as the text shown for a node.
    short tag = node.tag;
    if (tag != 170) {
      if (tag != 151) {
        if (tag != 148)
          return (Tile)node.slots[3]; 
        return (Tile)node.slots[3];
      } 
      return (Tile)node.slots[3];
    } 
    return (Tile)node.slots[3];
  }

  public static void updateOffset(Tile node, Tile other) {
    // Each character of the other node's text counts as 8 pixels, so text of length 3 gives a size
    // of 24.
    int size = GameUtils.getLength((short[])peekSlot(other).slots[0]) * 8;

    short width = getWidth(node);
    short y = GameUtils.getY(other);
    // Places the node so that its width plus the text width ends at the other node's right edge.
    // With the other node at x 10 and width 100, a size of 24 and a node width of 20, pos is 10 +
    // 100 - 24 - 20 = 66.
    short pos = (short)
      ((short)(GameLogic.getX(other) + getWidth(other)) - size - width);

    // Moving only when x changes avoids the invalidate and relayout pair that setPos performs; if
    // x already matches, a new y is not applied either.
    if (pos != GameLogic.getX(node))
      setPos(pos, y, node);
  }

  public static boolean isActive(Tile node) {
    // For any tag but 112, true means the level byte shows exactly two cards and handValue(true)
    // is 21.
    if (node.tag != 112) {
      if ((byte)node.level == 2 && GameLogic.handValue(true, node) == 21)
        return true;
      return false;
    }
    // For tag 112, true needs exactly one entry, and that entry must pass the two-card test. Once
    // step 19 of handleAction has raised level to two entries, the container no longer counts.
    if ((byte)node.level == 1 && isActive(((Tile[])node.slots[0])[0]))
      return true;
    return false;
  }

  public static boolean hasFlag(int flag, Tile node) {
    // Follows slots[5] until it reaches a tag 129 node, so every caller's node must lead to one.
    if (node.tag != 129) {
      return hasFlag(flag, (Tile)node.slots[5]);
    }
    // Tests bit flag of the low byte of phase; for example, flag 2 uses mask 4.
    if (((byte)node.phase & 1 << flag) != 0)
      return true; 
    return false;
  }

  public static int countVisible(int index, Tile node) {
    int result = 0;
    // Only stages 5, 6 and 7 report an amount; any other stage gives 0.
    int kind = GameLogic.getStage(node);
    if (kind >= 5 && kind < 8) {
      int unit = GameUtils.getState(node);
      // index must be below the hand count that GameCore.getSmallValue reads from slots[7]; a
      // higher index also gives 0.
      if (index <= GameCore.getSmallValue((Tile)node.slots[7]) - 1) {
        result = unit;
        // A hand whose phase is non-zero counts twice. Step 18 of handleAction sets that phase
        // after drawing, so a unit of 10 then reports 20.
        if (GameUtils.findNode(index, (Tile)node.slots[7]).phase != 0)
          result = unit + unit; 
      } 
    } 
    return result;
  }

  public static int getDepth(Tile node) {
    // Tag 129 continues through slots[0], tag 161 through the shared node, and any other tag
    // except 70 through slots[5]. Only a tag 70 node ends the walk, supplying its values[2];
    // getCount uses the result as an index from 0 to 6.
    short tag = node.tag;
    if (tag != 129) {
      if (tag != 161) {
        if (tag != 70)
          return getDepth((Tile)node.slots[5]); 
        return node.values[2];
      } 
      return getDepth(GameCore.getSharedNode());
    } 
    return getDepth((Tile)node.slots[0]);
  }

  public static void spawnFrom(Tile node) {
    // values[0] is the amount, and values[1] picks how it is wrapped: 1 uses newItem, 3 a number
    // node from GameCore, and 2 or any other kind a plain tag 171 node.
    int value = node.values[0];
    int kind = node.values[1];
    Tile created;
    if (kind == 1) {
      created = newItem(value);
    } else if (kind == 2) {
      created = new Tile(value, 171);
    } else if (kind == 3) {
      created = GameCore.createNumberNode(value);
    } else {
      created = new Tile(value, 171);
    } 
    // The new node's text replaces the short data of the node in slots[1].
    GameUtils.setShortData(created, (Tile)node.slots[1]);
  }

  public static int getValueAt(int index, Tile node) {
    // Tag 129 continues through slots[0] and other tags through slots[5] until a tag 70 node is
    // reached, whose int array in slots[0] is indexed directly. load and save treat that array as
    // three entries, so index runs from 0 to 2.
    short tag = node.tag;
    if (tag != 129) {
      if (tag != 70)
        return getValueAt(index, (Tile)node.slots[5]); 
      return ((int[])node.slots[0])[index];
    } 
    return getValueAt(index, (Tile)node.slots[0]);
  }

  public static short[] getBounds(Tile node) {
    // slots[1] holds eight ints: a base rectangle at 0 to 3 and an offset at 4 to 7 written by
    // setOffsetRect. When phase is non-zero the two are added field by field, so base 10,20,30,40
    // with offset 1,2,3,4 gives 11,22,33,44; otherwise only the base is returned.
    int[] is = (int[])node.slots[1];
    if ((byte)node.phase != 0)
      return makeShorts((short)(is[0] + is[4]), (short)(is[1] + is[5]), (short)(is[2] + is[6]), (short)(is[3] + is[7])); 
    return makeShorts((short)is[0], (short)is[1], (short)is[2], (short)is[3]);
  }

  public static boolean isSolid(Tile node) {
    // Tag 41 defers to the node in slots[6]. Tag 7 is true when values[6] is 0, and every other
    // tag when values[2] is 1; isWin and recordStats rely on this result.
    short tag = node.tag;
    if (tag != 41) {
      if (tag != 7) {
        if (node.values[2] == 1)
          return true; 
        return false;
      } 
      if (node.values[6] == 0)
        return true; 
      return false;
    } 
    return isSolid((Tile)node.slots[6]);
  }

  public static void setOwner(Tile owner, Tile node) {
    // Tag 47 nodes forward to slots[1]. For other tags nothing happens if the owner is unchanged.
    // A new non-null owner triggers GameLogic.updateOwner and an invalidate, while a null owner is
    // stored and nothing more is done.
    if (node.tag != 47) {
      if ((Tile)node.slots[2] != owner) {
        node.slots[2] = owner;
        if (owner == null)
          return; 
        GameLogic.updateOwner(node);
        GameCore.invalidate(node);
      } 
      return;
    } 
    setOwner(owner, (Tile)node.slots[1]);
  }

  public static int setMode(int mode, Tile node) {
    // Returns the previous mode so that a caller can restore it.
    int old = node.values[0];
    node.values[0] = mode;
    Tile root = GameCore.getRootNode();
    // Mode 3 sets root shorts 26 and 27 to 0, and any other mode sets them to 5 and 6. Each
    // setShortAt call also zeroes the root's values[1].
    if (mode == 3) {
      setShortAt(26, 0, root);
      setShortAt(27, 0, root);
    } else {
      setShortAt(26, 5, root);
      setShortAt(27, 6, root);
    } 
    return old;
  }

  public static byte getTag(Tile node) {
    // Tag 108 ends the walk and returns byte 2 of its byte array; tag 36 continues through
    // slots[1] and every other tag through slots[2].
    short tag = node.tag;
    if (tag != 108) {
      if (tag != 36)
        return getTag((Tile)node.slots[2]); 
      return getTag((Tile)node.slots[1]);
    } 
    return ((byte[])node.slots[0])[2];
  }

  public static void setIndex(int index, Tile node) {
    // handleKey cases 121 and 170 call this with the accepted key. The first button of the owner's
    // slots[3] array is then hidden and deactivated through setEnabled, and the view in slots[2]
    // is refreshed.
    node.values[0] = index;
    setEnabled(false, ((Tile[])((Tile)node.slots[0]).slots[3])[0]);
    GameLogic.refreshView((Tile)node.slots[2]);
  }

  public static void refreshChildren(Tile node) {
    // Non-93 nodes let GameCore.refreshHand redraw. Tag 93 copies each of the five cards of the
    // hand reached from slots[23] into the matching child in slots[11], from index 4 down to 0.
    if (node.tag != 93) {
      GameCore.refreshHand(true, node);
      return;
    } 
    Tile source = GameUtils.getHand((Tile)node.slots[23]);
    for (int i = 4; i >= 0; i--) {
      Tile child = ((Tile[])node.slots[11])[i];
      GameLogic.showCard(GameCore.cardAt(i, source), child);
    } 
  }

  public static void ensureCapacity(int needed, Tile node) {
    // Grows only when needed plus the terminator exceeds the capacity. The new length is the next
    // multiple of 16 above needed + 1, so needed 20 gives ((21 >> 4) + 1) << 4 = 32 shorts.
    if (needed + 1 > GameUtils.getCapacity(node)) {
      Object[] slots = node.slots;
      short[] old = (short[])node.slots[0];
      slots[0] = new short[(needed + 1 >> 4) + 1 << 4];
      short[] fresh = (short[])node.slots[0];
      int i = 0;
      // Copies up to and including the first zero, which ends the text, so the old array must
      // contain a zero within its length.
      while (true) {
        short value = old[i];
        fresh[i] = value;
        if (value == 0)
          return; 
        i++;
      } 
    } 
  }

  // Binary search for the row whose first column holds the packed (key, key2) pair.
  public static int findIndex(short key, short key2, Tile node) {
    // key fills the upper 16 bits and key2, masked to unsigned, the lower 16, so key 1 and key2 2
    // give 0x00010002. Rows must be sorted ascending by that signed int in column 0, and
    // node.phase holds the row count; a phase of 0 returns -1 at once.
    int code = key2 & 0xFFFF | key << 16 & ~0xFFFF;
    int low = 0;
    int high = node.phase - 1;
    while (low <= high) {
      // Adding low and high and shifting right by one halves the sum while both are non-negative.
      int mid = low + high >> 1;
      int midCode = ((int[][])node.slots[1])[mid][0];
      if (code == midCode)
        return mid; 
      if (code < midCode) {
        high = mid - 1;
        continue;
      } 
      low = mid + 1;
    } 
    return -1;
  }

  public static boolean isEnabled(Tile node) {
    // Tag 48 is enabled when slots[1] holds a node; other tags are enabled when the low byte of
    // phase is neither 0 nor 6.
    if (node.tag != 48) {
      if ((byte)node.phase != 6 && (byte)node.phase != 0)
        return true; 
      return false;
    } 
    if ((Tile)node.slots[1] != null)
      return true; 
    return false;
  }

  public static short totalExtent(Tile node) {
    // Adds this node's extra2 to the rest of the chain through slots[1], subtracting each next
    // node's mode as an overlap. A node with extra2 10 followed by one with extra2 5 and mode 2
    // gives 10 + 5 - 2 = 13; the last node returns its own extra2.
    Tile next = (Tile)node.slots[1];
    if (next == null)
      return node.extra2; 
    return (short)(node.extra2 + totalExtent(next) - next.mode);
  }

  public static Tile getParentRef(Tile node) {
    // Tag 93 keeps its reference in slots[23], tag 99 in slots[11] and other tags in slots[13];
    // isIdle reads the stage of the node returned.
    short tag = node.tag;
    if (tag != 93) {
      if (tag != 99)
        return (Tile)node.slots[13]; 
      return (Tile)node.slots[11];
    } 
    return (Tile)node.slots[23];
  }

  public static void ensureBuffer(Tile node) {
    // Creates the reader only once: a tag 115 node built on slots[1], which readByte treats as a
    // stream that moves from part to part. The node is then reset through GameUtils.reset.
    if ((Tile)node.slots[0] == null) {
      Tile created = new Tile((Tile)node.slots[1], 115);
      node.slots[0] = created;
      GameUtils.reset(node);
    } 
  }

  public static void bindPair(Tile node, Tile other) {
    GameCore.bindFirst(node, (Tile)other.slots[0]);
    GameUtils.bind(node, (Tile)other.slots[1]);
  }

  public static void initNode(int value, int count, Tile parent, Tile node) {
    // Clears the node first so that no stale values remain. It then records the parent, -1 in
    // values[4], value, count and 4 in values[3] before attaching to the parent. initTimer stores
    // 1 in values[3], and hasMask tests that field.
    GameUtils.clear(node);
    node.slots[6] = parent;
    node.values[4] = -1;
    node.values[0] = value;
    node.values[3] = 4;
    node.values[1] = count;
    GameLogic.attachTo(node, parent);
  }

  public static void restoreColors(Tile node) {
    // The first row of slots[26] supplies the colour for each of three items in slots[18], while
    // the matching entries of slots[23] are deactivated.
    short[] codes = ((short[][])node.slots[26])[0];
    for (int i = 2; i >= 0; i--) {
      setActive(false, ((Tile[])node.slots[23])[i]);
      setColor(codes, ((Tile[])node.slots[18])[i]);
    } 
  }

  public static int getLevelCount(Tile node) {
    // Tag 129 continues through slots[0] and tag 161 through the shared node; any other tag
    // returns its own values[0].
    short tag = node.tag;
    if (tag != 129) {
      if (tag != 161)
        return node.values[0]; 
      return getLevelCount(GameCore.getSharedNode());
    } 
    return getLevelCount((Tile)node.slots[0]);
  }

  private static Tile findMatching(Tile[] nodes, int count, Tile target, Tile other) {
    // Checks only the first count entries and skips null ones. Returns the first entry whose
    // slots[1] text equals target, or null when none does.
    for (int i = 0; i < count; i++) {
      Tile candidate = nodes[i];
      if (candidate != null && GameLogic.textEquals(target, (Tile)candidate.slots[1]))
        return candidate; 
    } 
    return null;
  }

  public static void centerIn(short outerX, short outerY, short outerW, short outerH, Tile node) {
    // Uses the node's kind as width and level as height, halving the difference with an arithmetic
    // shift. An outer width of 128 and a node width of 100 give outerX + 14; a node wider than the
    // outer box gets a negative offset.
    node.extra2 = (short)(outerX + (outerW - node.kind >> 1));
    node.extra = (short)(outerY + (outerH - node.level >> 1));
  }

  public static int tryLayoutCount(Tile node, Tile other) {
    // Measures the whole text, from 0 to its length, against other and returns the count from
    // GameLogic.measureText.
    return GameLogic.measureText(node, 0, GameUtils.getLength((short[])node.slots[0]), true, other);
  }

  public static void setRect(short x, short y, short w, short h, Tile node) {
    // Invalidates before and after the change so that both the old and new areas are redrawn.
    // Relayout runs in between so that the second invalidate sees the new geometry; setPos and
    // setSize follow the same order.
    GameCore.invalidate(node);
    node.extra2 = x;
    node.extra = y;
    node.kind = w;
    node.level = h;
    GameCore.relayout(node);
    GameCore.invalidate(node);
  }

  public static Tile getCache() {
    // Creates the tag 145 node in the root's slots[1] on first use and returns that same node
    // afterwards.
    Tile root = GameCore.rootNode;
    if ((Tile)root.slots[1] == null) {
      Tile created = new Tile(145);
      root.slots[1] = created;
    } 
    return (Tile)root.slots[1];
  }

  public static int getPriority(Tile node) {
    // Non-7 tags return the amount as it is. Tag 7 divides it by the multiplier with integer
    // division but never returns less than 1: amount 250 with multiplier 100 gives 2, and amount
    // 50 gives 0, which is raised to 1. updateQuantity and layout case 97 use the result as the
    // upper limit.
    if (node.tag != 7) {
      return GameCore.getAmount(node);
    }
    int result;
    if (1 > (result = GameCore.getAmount(node) / GameUtils.getMultiplier(node)))
      result = 1; 
    return result;
  }

  public static int getCount(Tile node) {
    if (node.tag != 41) {
      // Non-41 tags index a seven-entry table by depth, so getDepth must return 0 to 6. For
      // example, depth 3 gives 100000; depths 0 and 1 share a value, as do 5 and 6.
      int depth = getDepth(node);
      int[] thresholds = new int[7];
      thresholds[0] = 10000;
      thresholds[1] = 10000;
      thresholds[2] = 25000;
      thresholds[3] = 100000;
      thresholds[4] = 500000;
      thresholds[5] = 1500000;
      thresholds[6] = 1500000;

      return thresholds[depth];
    } 
    // Tag 41 asks GameLogic.limitFor for the same depth instead.
    return GameLogic.limitFor(getDepth(node));
  }

  public static void checkSlots(Tile node) {
    // Stops the fourth entry of slots[21] once if any of the five slots of the node in slots[23]
    // is set; if none is set, nothing is stopped.
    Tile source = (Tile)node.slots[23];
    for (int i = 4; i >= 0; i--) {
      if (GameLogic.isSlotSet(i, source)) {
        stop(((Tile[])node.slots[21])[3]);
        return;
      } 
    } 
  }

  public static void initTimer(int value, int count, int extra, Tile node) {
    // Like initNode but without a parent: values[3] becomes 1 instead of 4, and values[4] takes
    // extra instead of -1.
    GameUtils.clear(node);
    node.values[4] = extra;
    node.values[0] = value;
    node.values[3] = 1;
    node.values[1] = count;
  }

  /**
   * Entries sit three ints apart and only the first of each triple is written, so index 2 writes
   * element 6.
   */
  public static void setValueAt(Tile node, int index, int value) {
    ((int[])node.slots[0])[index * 3 + 0] = value;
  }

  public static short[] readShorts(int count, Tile node) {
    // Reads count shorts in order through GameCore.readShort; a count of 0 gives an empty array.
    short[] result = new short[count];
    for (int i = 0; i < count; i++)
      result[i] = GameCore.readShort(node); 
    return result;
  }

  public static void stopSound(Tile node) {
    // Stops the player in slots[0], then sets its sound to null, which makes setSound release the
    // old Sound and free its list entry. stopMusic runs the same two calls.
    stop((Tile)node.slots[0]);
    setSound(null, (Tile)node.slots[0]);
  }

  public static void setLevelClamped(short level, Tile node) {
    // Clamps to 0..255, so 300 becomes 255 and -4 becomes 0, and copies the result into extra2.
    if (level > 255)
      level = 255; 
    if (level < 0)
      level = 0; 
    node.level = level;
    node.extra2 = node.level;
  }

  public static void stopMusic(Tile node) {
    stop((Tile)node.slots[0]);
    setSound(null, (Tile)node.slots[0]);
  }

  public static Tile getContent(Tile node) {
    // Tag 158 keeps its content in slots[13] and all other tags in slots[12]; the default case of
    // startShow reads content through here.
    if (node.tag != 158)
      return (Tile)node.slots[12]; 
    return (Tile)node.slots[13];
  }

  public static Tile getResourceCache() {
    // The root's slots[10] holds shared subsystem nodes. Slot 5 is the resource cache: loadImage
    // loads through it, dispose releases into it, and setLanguageCode rewrites its values[0].
    return (Tile)((Tile)GameCore.getRootNode().slots[10]).slots[5];
  }

  public static Tile getStore() {
    // Slot 3 of the same holder; canOpen checks availability against the first entry of its
    // slots[0].
    return (Tile)((Tile)GameCore.getRootNode().slots[10]).slots[3];
  }

  public static Tile getAudio() {
    // Slot 10 of the holder. isAudioOn, load, save and resetState read or set its phase, and its
    // slots[0] is the player that stopSound and stopMusic stop.
    return 
      (Tile)((Tile)GameCore.getRootNode().slots[10]).slots[10];
  }

  public static int getTableValue(int row, int column, Tile node) {
    // The table in slots[6] is row-major with ten ints per row, so row 2, column 7 reads element
    // 27.
    return 
      ((int[])node.slots[6])[row * 10 + column];
  }

  public static short matchPriority(short code) {
    // Checks the five codes in GameCore.priorityCodes. An exact match is returned at once;
    // otherwise the last code whose low 12 bits equal the input's wins, and with no such code the
    // result is 1. Input 0x1005 and a stored 0x2005, for instance, match on the low bits.
    short match = 1;
    for (int i = 0; i < 5; i++) {
      if (code == GameCore.priorityCodes[i])
        return GameCore.priorityCodes[i]; 
      if ((code & 0xFFF) == (GameCore.priorityCodes[i] & 0xFFF))
        match = GameCore.priorityCodes[i]; 
    } 
    return match;
  }

  public static void showDialog(Tile node) {
    // Builds the tag 155 popup from the node, its slots[6] and 4, and stores it in slots[8] like
    // the popups of attachNode.
    Tile created = new Tile(node, (Tile)node.slots[6], 4, 155);
    node.slots[8] = created;
    GameLogic.showPopup(created);
  }

  public static int cellIndex(int row, int column, Tile node) {
    // Tag 158 uses nine columns per row, so row 1, column 2 is 11; other tags use three, giving 5.
    if (node.tag != 158)
      return row * 3 + column; 
    return row * 9 + column;
  }

  public static void setSource(Tile node, int value, Tile target) {
    // Points the target at node with the given value and zeroes its extra2 and level. buildRows,
    // moveTo and the chip sprites in layout call this right after creating a tag 0 node.
    target.slots[0] = node;
    target.values[0] = value;
    target.extra2 = 0;
    target.level = 0;
  }

  public static void setShortAt(int index, int value, Tile node) {
    // Every write also zeroes values[1] of the same node.
    node.values[1] = 0;
    ((short[])node.slots[7])[index] = (short)value;
  }

  public static void resetAudio(Tile node) {
    // Stops the audio player and releases its sound through stopSound and stopMusic, empties the
    // audio node through GameUtils.assign, and then reinitialises four entries of the node's
    // slots[1] array.
    Tile target = getAudio();
    stopSound(target);
    stopMusic(target);
    GameUtils.assign(null, target);
    GameLogic.initSlots((Tile[])node.slots[1], 4, node);
  }

  public static boolean tryAdjust(int value, byte[] bytes, int delta, Tile node) {
    // 14 marks "no match". The scan covers the first 13 bytes and keeps the last index whose byte
    // plus delta equals value, and only that byte is changed. With 3 and 5 at indices 0 and 1,
    // delta 1 and value 6, index 1 becomes 6 and true is returned.
    int index = 14;
    for (int i = 0; i < 13; i++) {
      if (bytes[i] + delta == value)
        index = i; 
    } 
    if (index != 14) {
      bytes[index] = (byte)(bytes[index] + delta);
      return true;
    } 
    return false;
  }

  public static void setEnabled(boolean flag, Tile node) {
    // Both the visibility and the active state of the child in slots[0] follow flag.
    GameCore.setVisible(flag, (Tile)node.slots[0]);
    setActive(flag, (Tile)node.slots[0]);
  }

  public static int getShiftedCount(Tile node) {
    // Returns values[1] unchanged, since the shift is zero bits; startTransition takes a negative
    // result as the signal to use its fallback.
    return node.values[1] << 0;
  }

  public static Tile loadImage(int id) {
    // Every image in this class is loaded here, through the resource cache and with the theme read
    // from the settings node.
    return 
      GameCore.loadResource(id, GameCore.getTheme(GameLogic.getSettings()), 0, getResourceCache());
  }

  public static void setPos(short x, short y, Tile node) {
    GameCore.invalidate(node);
    node.extra2 = x;
    node.extra = y;
    GameCore.relayout(node);
    GameCore.invalidate(node);
  }

  public static void setSize(short width, short height, Tile node) {
    GameCore.invalidate(node);
    node.kind = width;
    node.level = height;
    GameCore.relayout(node);
    GameCore.invalidate(node);
  }

  public static void copyText(short[] dst, short[] src, int dstPos, int srcPos, int count) {
    // Copies at most count shorts and stops right after copying a zero, so the terminator is
    // carried over when it falls within count. The destination needs room up to dstPos + count.
    for (int i = 0; i < count; i++) {
      dst[dstPos + i] = src[srcPos + i];
      if (src[srcPos + i] == 0)
        return; 
    } 
  }

  public static byte setBit(int bit, byte value) {
    // Bit 3 set on 1 gives 9; the result is cut back to a byte.
    return (byte)(value | 1 << bit);
  }

  public static short getLevelValue(Tile node) {
    // Tag 139 defers to the settings node; other nodes return their own level.
    if (node.tag != 139)
      return node.level; 
    return 
      getLevelValue(GameLogic.getSettings());
  }

  public static int indexOfCode(short code, Tile node) {
    // Only the first five codes in slots[0] are searched; setLanguageCode treats a -1 result as a
    // rejected code.
    for (int i = 0; i < 5; i++) {
      if (code == ((short[])node.slots[0])[i])
        return i; 
    } 
    return -1;
  }

  public static void setOffsetRect(short x, short y, short w, short h, Tile node) {
    // Writes the offset half of the eight-int array that getBounds adds to the base rectangle when
    // phase is non-zero.
    int[] is = (int[])node.slots[1];
    is[4] = x;
    is[5] = y;
    is[6] = w;
    is[7] = h;
  }

  private static short[] makeShorts(short s0, short s1, short s2, short s3) {
    short[] ss = new short[4];
    ss[0] = s0;
    ss[1] = s1;
    ss[2] = s2;
    ss[3] = s3;
    return ss;
  }

  public static Tile newItem(int value) {
    // Negative values become number nodes through GameCore. Non-negative ones become text with
    // character 36 inserted at position 0.
    if (value < 0)
      return 
        GameCore.createNumberNode(value); 
    Tile node = new Tile(value, 171);
    GameUtils.insertChar(0, (short)36, node);
    return node;
  }

  public static void setAllEnabled(boolean flag, Tile node) {
    // Sets all 21 entries of slots[12], so that array must hold at least 21.
    for (int i = 0; i < 21; i++)
      setActive(flag, ((Tile[])node.slots[12])[i]); 
  }

  private static boolean isAudioOn() {
    // The audio node's phase acts as the on switch: load sets it from the saved flag and
    // resetState sets it to 1.
    return getAudio().phase != 0;
  }

  public static void setFocusState(boolean flag, boolean flag2, Tile node) {
    // The third argument to GameLogic.setFocus is always true here.
    GameLogic.setFocus(flag, flag2, true, node);
  }

  public static void addSprite(int id, Tile node, short x, short y, Tile parent) {
    GameCore.addSprite(id, node, x, y, (short)0, (short)0, false, false, parent);
  }

  public static void layout(Tile node) {
    // Picks a per-screen layout by tag. Unlisted tags take the default case, which lays out the
    // base and then recursively lays out the node in slots[4].
    switch (node.tag) {
      case 2: {
        // Text from the source's slots[4] goes into element 5 of the owner's list, and the
        // source's label goes into the first child of slots[13]. Their measured heights then size
        // the panel.
        Tile root = (Tile)((Tile)node.slots[6]).slots[0];
        Tile src = (Tile)node.slots[4];
        Tile tmp = (Tile)GameCore.getElement(5, root);
        Tile srcChild = (Tile)src.slots[4];
        GameUtils.setShortData(new Tile(srcChild, 171), tmp);
        Tile dst = ((Tile[])((Tile)node
          .slots[13]).slots[4])[0];
        GameUtils.setShortData(
            new Tile(peekSlot(src), 171), dst);
        short top;
        // A blank header takes no space, so the body starts at the top.
        if (GameCore.isBlank(srcChild)) {
          top = 0;
        } else {
          top = GameCore.getHeight(tmp);
        } 
        short topOffset = top;
        int height = GameCore.getHeight(dst);
        short y = (short)(GameUtils.getY(tmp) + top);
        // Header plus body may not exceed 78 pixels, so the body is cut to fit and then rounded
        // down to whole 16-pixel rows. With a header of 20 and a body of 70, the body becomes 58
        // and then 48, giving rowY 68 and bottom 76.
        if (top + height >= 78)
          height = 78 - top; 
        short rowHeight = (short)(height / 16 * 16);
        short rowY = (short)(rowHeight + topOffset);
        short bottom = (short)(rowY + 8);
        setSize((short)152, bottom, (Tile)node
            .slots[10]);
        setSize((short)128, rowY, (Tile)node.slots[12]);
        // The outer panel is centred in a 128 by 97 box that starts at y 15, and the text area is
        // set 2 pixels in with a width of 124.
        centerIn((short)0, (short)15, (short)128, (short)97, (Tile)node.slots[10]);
        setRect((short)2, y, (short)124, rowHeight, (Tile)node.slots[13]);
        GameCore.setText((Tile)node
            .slots[13], peekSlot(src), false);
        // Option 12 on the source switches the body to style 1.
        if (GameUtils.hasOption(12, src))
          GameUtils.setStyle((byte)1, dst); 
        int[] offsets = new int[2];
        offsets[0] = 0;
        // The second keyframe shifts by minus (bottom - 20), which is -56 in the example above. It
        // is written into the style element that GameCore.getStyleIndex picks for this node.
        offsets[1] = -(bottom - 20);
        GameLogic.setKeyframe(1, (short)1, offsets, (short[])((Tile)
            GameCore.getElement(GameCore.getStyleIndex(node), root)).slots[2]);
        GameCore.layoutPanel(node);
        break;
      }

      case 6: {
        GameLogic.prepareLayout(node);
        // Each of three entries of the list in slots[12] gets 7 when values[7] names that entry;
        // otherwise it gets one of a pair of ids chosen by whether level is non-zero. State 0
        // concerns entry 4, state 2 entry 6 and state 1 entry 3.
        int state = node.values[7];
        short level = node.level;
        Tile target = (Tile)node.slots[12];
        int entry;
        if (state == 0) {
          entry = 7;
        } else if (level != 0) {
          entry = 28;
        } else {
          entry = 29;
        } 
        GameUtils.setEntry(target, 4, entry);
        Tile target2 = (Tile)node.slots[12];
        int entry2;
        if (state == 2) {
          entry2 = 7;
        } else if (level != 0) {
          entry2 = 54;
        } else {
          entry2 = 55;
        } 
        GameUtils.setEntry(target2, 6, entry2);
        Tile target3 = (Tile)node.slots[12];
        int entry3;
        if (state == 1) {
          entry3 = 7;
        } else if (level != 0) {
          entry3 = 62;
        } else {
          entry3 = 63;
        } 
        GameUtils.setEntry(target3, 3, entry3);
        GameLogic.setSelection((Tile)node
            .slots[12], 0, node.values[6]);
        break;
      }

      case 10:
        GameCore.layoutPanel(node);
        if (node.tag != 10) {
          GameLogic.refreshAlt(node);
        } else {
          GameLogic.refreshMain(node);
        } 
        break;

      case 11: {
        // Entry 1 takes 52 or 53 by level, and the entry holding -21 becomes 11 when level is
        // non-zero; createItem builds ids -21 and 11 as a matching pair. Cases 26 and 126 follow
        // the same pattern with other ids and list elements.
        Tile target = (Tile)node.slots[12];
        int entry;
        if (node.level != 0) {
          entry = 52;
        } else {
          entry = 53;
        } 
        GameUtils.setEntry(target, 1, entry);
        Tile target2 = (Tile)node.slots[12];
        int entry2;
        if (node.level != 0) {
          entry2 = 11;
        } else {
          entry2 = -21;
        } 
        GameUtils.setEntry(target2, -21, entry2);
        Tile item = (Tile)GameCore.getElement(7, (Tile)node
            .slots[2]);
        GameLogic.addItem((Tile)node.slots[12], item, 2);
        GameUtils.layoutDialog(node);
        break;
      }

      case 13:
        GameCore.layoutScreen(node);
        break;

      case 15: {
        Tile keys = new Tile(152);
        // The property value is trimmed, normalised and compared with four texts held in slots 0
        // to 3 of a new tag 152 node. Slots 0, 1, 3 and 2 give modes 0 to 3, and any other text
        // gives 0.
        Tile value = new Tile(GameUtils.getAppProperty(GameLogic.text("MG_Impl")), 171);
        new Tile(GameUtils.getAppProperty(GameLogic.text("MG_Impl")), 171);
        int len = GameUtils.getLength((short[])value.slots[0]);
        int start = 0;
        int end = len - 1;
        // trim whitespace on both ends
        for (; start < len; start++) {
          short ch = ((short[])value.slots[0])[start];
          if (ch != 32 && ch != 9 && ch != 10 && ch != 13)
            break; 
        } 
        for (; end > start; end--) {
          short ch = ((short[])value.slots[0])[end];
          if (ch != 32 && ch != 9 && ch != 10 && ch != 13)
            break; 
        } 
        // The copy happens only when trimming removed something. An all-blank value ends with
        // start equal to len and end equal to len - 1, which gives an empty substring.
        if (start > 0 || end < len - 1)
          GameLogic.copyText(GameLogic.substring(start, end - start + 1, value), value); 
        GameLogic.normalize(value);
        int mode;
        if (GameLogic.textEquals((Tile)keys
            .slots[0], value)) {
          mode = 0;
        } else if (GameLogic.textEquals((Tile)keys
            .slots[1], value)) {
          mode = 1;
        } else if (GameLogic.textEquals((Tile)keys
            .slots[3], value)) {
          mode = 2;
        } else if (GameLogic.textEquals((Tile)keys
            .slots[2], value)) {
          mode = 3;
        } else {
          mode = 0;
        } 
        node.values[2] = mode;
        // A non-zero mode survives only if some token of the comma list in element 0 of the list
        // under slots[0] also appears among the tokens of the MG_PRODUCTS property.
        if (node.values[2] != 0) {
          // The property is parsed once and cached in slots[2], with its token count in values[0].
          // When the property is empty, count stays 0 and slots[2] stays null, so the next layout
          // tries again.
          if ((Tile[])node.slots[2] == null) {
            Tile list = new Tile(GameUtils.getAppProperty(GameLogic.text("MG_PRODUCTS")), 171);
            int count = 0;
            if (GameLogic.isNonEmpty(list, node)) {
              Tile sep = new Tile(GameLogic.text(","), 171);
              Tile split = new Tile(list, sep, 89);
              Tile[] found = GameCore.splitTokens(split, count = GameLogic.countTokens(split), node);
              node.slots[2] = found;
            } 
            node.values[0] = count;
          } 
          // The second list is also parsed only once; its token count is stored in values[1]
          // before splitTokens uses it.
          if ((Tile[])node.slots[3] == null) {
            Tile list = (Tile)GameCore.getElement(0, (Tile)((Tile)node
                .slots[0]).slots[0]);
            Tile sep = new Tile(GameLogic.text(","), 171);
            Tile split = new Tile(list, sep, 89);
            int count = GameLogic.countTokens(split);
            node.values[1] = count;
            Tile[] found = GameCore.splitTokens(split, node.values[1], node);
            node.slots[3] = found;
          } 
          int result;
          // The labelled block exits as soon as any pair of tokens matches; with no product tokens
          // the result is 0 directly.
          l3: if (node.values[0] > 0) {
            for (int i4 = 0; i4 < node.values[1]; i4++) {
              Tile item = ((Tile[])node.slots[3])[i4];
              for (int i5 = 0; i5 < node.values[0]; i5++) {
                if (GameLogic.textEquals(((Tile[])node.slots[2])[i5], item)) {
                  result = 1; break l3;
                } 
              } 
            } 
            result = 0;
          } else {
            result = 0;
          } 
          if (result == 0)
            node.values[2] = 0; 
        } 
        break;
      }

      case 17:
      case 158:
        GameLogic.prepareLayout(node);
        GameLogic.select((Tile)node.slots[12], node.values[6], true);
        break;

      // values[10] and values[7] go into list elements 6 and 7. The header takes the text of
      // element values[9], and element 5 receives the body text from element values[8].
      case 18: {
        GameLogic.prepareLayout(node);
        Tile list = (Tile)node.slots[2];
        Tile first = (Tile)GameCore.getElement(6, list);
        Tile second = (Tile)GameCore.getElement(7, list);
        GameLogic.setNumber((short)node.values[10], first);
        GameLogic.setNumber((short)node.values[7], second);
        GameLogic.select((Tile)node.slots[12], node.values[6], true);
        Tile header = (Tile)GameCore.getElement(3, list);
        GameCore.getElement(5, list);
        Tile source = (Tile)GameCore.getElement(node.values[9], list);
        Tile body = (Tile)GameCore.getElement(node.values[8], list);
        Tile target = (Tile)GameCore.getElement(5, list);
        GameUtils.setShortData(source, header);
        GameCore.setText(target, body, false);
        break;
      }

      case 25:
        // Case 25 only drops the references in slots 4 and 5.
        node.slots[4] = null;
        node.slots[5] = null;
        break;

      case 26: {
        Tile list = (Tile)node.slots[2];
        Tile target = (Tile)node.slots[12];
        int entry;
        if (node.level != 0) {
          entry = 26;
        } else {
          entry = 27;
        } 
        GameUtils.setEntry(target, 1, entry);
        Tile target2 = (Tile)node.slots[12];
        int entry2;
        if (node.level != 0) {
          entry2 = 11;
        } else {
          entry2 = -21;
        } 
        GameUtils.setEntry(target2, -21, entry2);
        Tile item = (Tile)GameCore.getElement(5, list);
        GameLogic.addItem((Tile)node.slots[12], item, 2);
        GameUtils.layoutDialog(node);
        break;
      }

      case 27: {
        GameLogic.prepareLayout(node);
        int enabled;
        // When values[2] of the root holder's slot 11 is zero, the item with id -23 is removed
        // from the list, if present.
        if (((Tile)((Tile)
          GameCore.getRootNode().slots[10])
          .slots[11]).values[2] != 0) {
          enabled = 1;
        } else {
          enabled = 0;
        } 
        if (enabled == 0) {
          int index = GameCore.indexOf((Tile)node
              .slots[12], -23);
          if (index >= 0)
            GameUtils.removeAt((Tile)node
                .slots[12], index); 
        } 
        GameLogic.setSelection((Tile)node
            .slots[12], 0, node.values[6]);
        break;
      }

      case 30:
        GameCore.layoutBase(node);
        break;

      case 32: {
        Tile list = (Tile)node.slots[13];
        // The command list is rebuilt first and then sized to its widest entry, read from slots[5]
        // of each entry's first child.
        addCommands(list, (Tile)node.slots[4]);
        int count = list.values[1];
        short maxValue = 0;
        Tile items = (Tile)node.slots[13];
        for (int i1 = items.values[1] - 1; i1 >= 0; i1--) {
          short v = ((short[])
            GameLogic.childAt(0, ((Tile[])items
              .slots[4])[i1]).slots[5])[0];
          if (v > maxValue)
            maxValue = v; 
        } 
        short rowHeight = GameCore.getHeight(((Tile[])list
            .slots[4])[0]);
        boolean wide;
        // With more than two commands, two rows are shown, 11 pixels are added to the width, and
        // only then is the list's second child activated. With 3 commands, a widest entry of 60
        // and a row height of 16, this gives 71 by 32.
        if (count > 2) {
          wide = true; } else {
          wide = false;
        } 
        boolean wide2 = wide;
        int rows;
        if (wide) {
          rows = 2; } else {
          rows = count;
        } 
        int width = maxValue;
        int height = rows * rowHeight;
        if (wide2)
          width = maxValue + 11; 
        // dx and dy are the list's growth, which is applied to both enclosing panels below.
        int dx = width - getWidth(list);
        int dy = height - GameCore.getHeight(list);
        setSize((short)width, (short)height, list);
        for (int i6 = 0; i6 < count; i6++) {
          Tile entry = GameLogic.childAt(0, ((Tile[])list
              .slots[4])[i6]);
          setSize(maxValue, GameCore.getHeight(entry), entry);
        } 
        setActive(wide2, 
            GameLogic.childAt(1, list));
        Tile panel = (Tile)node.slots[12];
        // Each panel moves up by dy while its height grows by dy, so its bottom edge stays in
        // place; its width grows by dx.
        setRect(
            GameLogic.getX((Tile)node
              .slots[12]), (short)(
            
            GameUtils.getY((Tile)node
              .slots[12]) - dy), (short)(
            
            getWidth((Tile)node.slots[12]) + dx), (short)(
            
            GameCore.getHeight((Tile)node
              .slots[12]) + dy), panel);
        Tile panel2 = (Tile)node.slots[10];
        setRect(
            GameLogic.getX((Tile)node
              .slots[10]), (short)(
            
            GameUtils.getY((Tile)node
              .slots[10]) - dy), (short)(
            
            getWidth((Tile)node.slots[10]) + dx), (short)(
            
            GameCore.getHeight((Tile)node
              .slots[10]) + dy), panel2);
        GameCore.layoutPanel(node);
        // Scrolling returns to 0,0 and every entry's focus state is cleared, last to first, before
        // entry 0 is selected.
        GameLogic.setScroll(list, 0, 0);
        for (int i7 = count - 1; i7 >= 0; i7--)
          setFocusState(false, false, GameLogic.getChild(i7, list)); 
        GameLogic.selectIndex(0, false, list);
        break;
      }

      case 34:
        GameLogic.layoutMenu(node);
        break;

      case 42:
        GameLogic.prepareLayout(node);
        GameCore.updateArrows((Tile)node
            .slots[12]);
        GameLogic.setScroll((Tile)node
            .slots[12], 0, 1);
        break;

      case 44:
        GameLogic.prepareLayout(node);
        GameCore.updateArrows((Tile)node
            .slots[12]);
        break;

      case 52: {
        Tile src = (Tile)node.slots[11];
        Tile dst = (Tile)node.slots[10];
        // The dialog in slots[10] is centred over the frame in slots[11]. The two numbers shown
        // come from the phase and level of the node in slots[4].
        centerIn(
            GameLogic.getX(src), GameUtils.getY(src), getWidth(src), GameCore.getHeight(src), dst);
        Tile src2 = (Tile)node.slots[4];
        GameLogic.setNumber(src2.phase, (Tile)node.slots[15]);
        GameLogic.setNumber(src2.level, (Tile)node.slots[14]);
        GameLogic.select((Tile)node.slots[16], 0, true);
        GameCore.setText((Tile)node.slots[13], peekSlot(src2), false);
        GameCore.layoutPanel(node);
        break;
      }

      case 60:
        break;

      case 67: {
        GameLogic.prepareLayout(node);
        Tile list = (Tile)node.slots[2];
        GameLogic.select((Tile)node.slots[12], node.values[6], true);
        Tile text = (Tile)GameCore.getElement(9, list);
        GameCore.setText((Tile)GameCore.getElement(4, list), text, true);
        break;
      }

      case 73:
        GameUtils.layoutDialog(node);
        break;

      case 79:
        GameCore.layoutPanel(node);
        break;

      case 80:
      case 157: {
        GameCore.layoutPanel(node);
        Tile src3 = (Tile)node.slots[4];
        // After the panel layout, the label of the source in slots[4] is written into slots[13],
        // which is then centred within the size of its own slots[1] node.
        Tile dst3 = (Tile)((Tile)node.slots[13]).slots[1];
        Tile dst4 = (Tile)node.slots[13];
        GameUtils.setShortData(
            new Tile(peekSlot(src3), 171), dst4);
        Tile dst5 = (Tile)node.slots[13];
        centerIn((short)0, (short)0, 
            getWidth(dst3), GameCore.getHeight(dst3), dst5);
        break;
      }

      case 85: {
        GameLogic.layoutInput(node);
        // Moves two nodes within their sibling lists, which are linked through slots[0]; a list
        // node keeps its tail in slots[2] and its head in slots[3]. A list whose head and tail are
        // the same node is left alone.
        Tile first = GameLogic.childAt(0, (Tile)node.slots[5]);
        Tile upper = ((Tile[])node.slots[13])[0];
        GameUtils.setParent((Tile)node.slots[5], upper);
        Tile upperList = (Tile)upper.slots[1];

        // The upper node is moved to directly after the first child, and if that child was the
        // tail, the upper node becomes the new tail.
        if ((Tile)upperList.slots[2] != (Tile)upperList.slots[3] && upper != first) {
          GameCore.unlink(upper, upperList);
          Tile firstNext = (Tile)first.slots[0];
          if (firstNext == null)
            upperList.slots[2] = upper; 
          upper.slots[0] = firstNext;
          first.slots[0] = upper;
        } 
        GameCore.invalidate(upper);
        Tile lower = ((Tile[])node.slots[13])[1];
        GameUtils.setParent((Tile)node.slots[5], lower);
        Tile anchor = (Tile)node.slots[12];
        Tile lowerList = (Tile)lower.slots[1];

        // The lower node is moved to directly before the anchor in slots[12], and with no previous
        // node it becomes the head.
        if ((Tile)lowerList.slots[2] != (Tile)lowerList.slots[3] && lower != anchor) {
          GameCore.unlink(lower, lowerList);
          Tile found = GameLogic.findPrevious(anchor, lowerList);
          lower.slots[0] = anchor;
          if (found != null) {
            found.slots[0] = lower;
          } else {
            lowerList.slots[3] = lower;
          } 
        } 
        GameCore.invalidate(lower);
        break;
      }

      case 93:
        GameCore.layoutScreen(node);
        break;

      case 97: {
        GameCore.layoutPanel(node);
        // The title is element 9 followed, in parentheses, by the element at 10 plus the item's
        // depth, so depth 2 picks element 12.
        Tile list = (Tile)((Tile)node.slots[6]).slots[0];
        Tile title = (Tile)GameCore.getElement(3, list);
        Tile text = new Tile((Tile)GameCore.getElement(9, list), 171);
        Tile suffix = (Tile)GameCore.getElement(10 + getDepth((Tile)node.slots[13]), list);
        GameUtils.concat(GameLogic.text(" ("), text);
        GameUtils.concat(suffix, text);
        GameUtils.concat(GameLogic.text(")"), text);
        GameUtils.setShortData(text, title);
        Tile minLabel = (Tile)GameCore.getElement(4, list);
        // The range labels show 1 and the item's getPriority limit; updateQuantity then fills in
        // the current amount and the button states.
        GameUtils.setShortData(new Tile(1, 171), minLabel);
        Tile maxLabel = (Tile)GameCore.getElement(5, list);
        GameUtils.setShortData(new Tile(getPriority((Tile)node.slots[13]), 171), maxLabel);
        updateQuantity(node);
        break;
      }

      case 99: {
        GameCore.layoutScreen(node);
        // The timer in slots[22] is parented to the screen and started before the round begins.
        Tile timer = (Tile)node.slots[22];
        GameUtils.setParent(node, timer);
        GameLogic.startTimer(timer);
        if (node.tag != 93) {
          GameLogic.initTable(node);
        } else {
          GameUtils.initDealer(node);
        } 
        GameUtils.startRound(node);
        // Stages 5 to 7 refresh the hand and show the cards. Other stages disable all 21 buttons
        // and restore the three colours.
        int stage = GameLogic.getStage((Tile)node.slots[11]);
        if (stage >= 5 && stage <= 7) {
          GameCore.refreshHand(false, node);
          GameLogic.showCards(false, node);
        } else {
          setAllEnabled(false, node);
          restoreColors(node);
        } 
        // Builds four chip stacks. Each takes element 0 as its base and elements 1 to 10 as its
        // ten pieces, and its chip, keyframes, sprite and animator are stored at the same index in
        // slots[13], slots[25] and slots[14], and at 9 to 12 of slots[21].
        for (int i1 = 0; i1 < 4; i1++) {
          Tile chip = new Tile(55);
          GameUtils.setParent((Tile)node.slots[22], chip);
          Tile elements = (Tile)((Tile)node.slots[17]).slots[0];
          Tile base = (Tile)GameCore.getElement(0, elements);
          chip.slots[2] = base;
          for (int i2 = 0; i2 < 10; i2++)
            ((Tile[])chip.slots[3])[i2] = (Tile)GameCore.getElement(1 + i2, elements); 
          ((Tile[])node.slots[13])[i1] = chip;
          // Two-frame keyframe arrays get 1 and 0 at indices 4 and 5, the same values that
          // buildRows and moveTo write.
          short[] frames = GameCore.createKeyframes((short)2, (byte)2, (byte)0, (byte)2);
          frames[4] = 1;
          frames[5] = 0;
          ((short[][])node.slots[25])[i1] = frames;
          Tile sprite = new Tile(0);
          setSource((Tile)sprite.slots[0], 1, sprite);
          GameUtils.attach(chip, sprite);
          GameCore.setAnimation(frames, sprite);
          ((Tile[])node.slots[14])[i1] = sprite;
          Tile animator = new Tile(new Tile(84), 59);
          GameCore.addTo(sprite, animator);
          ((Tile[])node.slots[21])[9 + i1] = animator;
        } 
        // setRange receives 0 and 2 with hand 0's amount, and receives 2 and 3 with hand 1's
        // amount only when the game holds more than one hand.
        GameLogic.setRange(0, 2, countVisible(0, (Tile)node.slots[11]), node);
        if (GameCore.getSmallValue((Tile)((Tile)node.slots[11]).slots[7]) > 1)
          GameLogic.setRange(2, 3, countVisible(1, (Tile)node.slots[11]), node); 
        break;
      }

      case 107:
        GameLogic.layoutMenu(node);
        // Channel 0 of the audio node is switched off when this screen is laid out.
        GameUtils.setChannel(0, false, 
            getAudio());
        break;

      case 111: {
        GameLogic.prepareLayout(node);
        Tile list = (Tile)node.slots[2];
        // Element 11 holds the item count as an Integer; names, prices and details sit at 12, 16
        // and 24 plus the item index.
        int count = (Integer)GameCore.getElement(11, list);
        node.slots[13] = new Tile[count];
        node.values[7] = count;
        Tile shared = new Tile(171);
        for (int i1 = 0; i1 < count; i1++) {
          Tile name = (Tile)GameCore.getElement(12 + i1, list);
          Tile price = (Tile)GameCore.getElement(16 + i1, list);
          Tile detail = (Tile)GameCore.getElement(24 + i1, list);
          Tile label = peekSlot(GameLogic.childAt(0, GameLogic.getChild(i1, (Tile)node
                    .slots[12])));
          ((Tile[])node.slots[13])[i1] = new Tile(name, detail, shared, label, price, null);
        } 
        // Items are reordered to follow the catalog: for each catalog entry, the first item whose
        // slots[1] text equals it is kept. Items with no catalog entry drop out, and kept ends up
        // in catalog order.
        Tile catalog = GameCore.getCatalog();
        Tile[] entries = (Tile[])catalog.slots[2];
        int catalogCount = catalog.values[0];
        Tile[] kept = new Tile[node.values[7]];
        int keptCount = 0;
        for (int i2 = 0; i2 < catalogCount; i2++) {
          Tile found = findMatching((Tile[])node
              .slots[13], node.values[7], entries[i2], node);
          if (found != null)
            kept[keptCount++] = found; 
        } 
        // Entries of the old array without a match are set to null before the array is replaced by
        // kept.
        for (int i2 = 0; i2 < node.values[7]; i2++) {
          if (findMatching(kept, node.values[7], (Tile)((Tile[])node
                .slots[13])[i2].slots[1], node) == null)
            ((Tile[])node.slots[13])[i2] = null; 
        } 
        node.slots[13] = null;
        node.slots[13] = kept;
        node.values[7] = keptCount;
        Tile panel = (Tile)node.slots[12];
        Tile[] panelItems = (Tile[])node.slots[13];
        int shown = node.values[7];
        int existing = panel.values[1];
        int total = existing;
        if (shown > existing)
          total = shown; 
        int removed = 0;
        // The panel is trimmed to the kept count: the shown rows get their name text and surplus
        // rows are removed from the end. With 4 existing rows and 2 shown, row 3 is removed and
        // then row 2.
        for (int i6 = 0; i6 < total; i6++) {
          if (i6 < shown) {
            Tile item = GameLogic.childAt(0, GameLogic.getChild(i6, panel));
            GameUtils.setShortData(
                new Tile((Tile)panelItems[i6].slots[0], 171), item);
          } else {
            GameUtils.removeAt(panel, existing - removed - 1);
            removed++;
          } 
        } 
        panel.values[1] = shown;
        GameLogic.setSelection((Tile)node.slots[14], 0, 0);
        GameLogic.select(panel, node.values[6], true);
        break;
      }

      case 113:
      case 132:
        GameLogic.prepareLayout(node);
        break;

      case 114: {
        GameLogic.prepareLayout(node);
        GameCore.updateArrows((Tile)node
            .slots[12]);
        Tile list = (Tile)node.slots[2];
        // Header element 3 takes element values[11]. The two items of slots[3] take their labels
        // from elements values[10] and values[7] and their values from values[9] and values[6].
        GameUtils.setShortData(
            (Tile)GameCore.getElement(node.values[11], list), (Tile)GameCore.getElement(3, list));
        Tile text = (Tile)GameCore.getElement(node.values[8], list);
        GameCore.setText((Tile)node.slots[12], text, true);
        Tile first = ((Tile[])node.slots[3])[0];
        GameUtils.setShortData(
            (Tile)GameCore.getElement(node.values[10], list), first);
        GameLogic.setValue(node.values[9], first);
        Tile second = ((Tile[])node.slots[3])[1];
        GameUtils.setShortData(
            (Tile)GameCore.getElement(node.values[7], list), second);
        GameLogic.setValue(node.values[6], second);
        break;
      }

      case 122:
        GameLogic.layoutInput(node);
        break;

      case 126: {
        Tile target = (Tile)node.slots[12];
        int entry;
        if (node.level != 0) {
          entry = 60;
        } else {
          entry = 61;
        } 
        GameUtils.setEntry(target, 1, entry);
        Tile target2 = (Tile)node.slots[12];
        int entry2;
        if (node.level != 0) {
          entry2 = 11;
        } else {
          entry2 = -21;
        } 
        GameUtils.setEntry(target2, -21, entry2);
        Tile item = (Tile)GameCore.getElement(6, (Tile)node.slots[2]);
        GameLogic.addItem((Tile)node.slots[12], item, 2);
        GameUtils.layoutDialog(node);
        break;
      }

      case 128:
        GameLogic.prepareLayout(node);
        break;

      case 130:
        GameLogic.layoutMenu(node);
        break;

      case 153:
        GameCore.layoutScreen(node);
        GameUtils.setParent(node, (Tile)node.slots[19]);
        GameLogic.startTimer((Tile)node.slots[19]);
        break;

      case 163: {
        GameLogic.prepareLayout(node);
        GameCore.updateArrows((Tile)node
            .slots[12]);
        Tile buf = new Tile(171);
        GameUtils.concat((Tile)GameCore.getElement(6, (Tile)node
              .slots[2]), buf);

        Tile dot = new Tile(GameLogic.text("."), 171);

        // Assembles an expected version text from fixed pieces joined by dots. When it differs
        // from the MIDlet-Version property, -Error is appended, and the result is shown between
        // elements 6 and 7.
        Tile buf2 = new Tile((byte)1);
        GameUtils.concat(dot, buf2);
        GameUtils.concat(
            new Tile((byte)49), buf2);
        GameUtils.concat(dot, buf2);
        GameUtils.concat(
            new Tile((short)60), buf2);

        Tile version = new Tile(buf2, 171);

        if (!GameLogic.textEquals(version, new Tile(
            GameUtils.getAppProperty(GameLogic.text("MIDlet-Version")), 171)))
          GameUtils.concat(GameLogic.text("-Error"), version); 
        GameUtils.concat(
            new Tile(version, 171), buf);
        GameUtils.concat((Tile)GameCore.getElement(7, (Tile)node
              .slots[2]), buf);

        GameCore.setText((Tile)node
            .slots[12], buf, true);
        break;
      }

      case 176: {
        GameLogic.prepareLayout(node);
        Tile first = ((Tile[])node.slots[0])[0];
        // Removes the item with id -33 when the first entry of slots[0] has type 20.
        if (first != null && GameLogic.getType(first) == 20) {
          int index = GameCore.indexOf((Tile)node
              .slots[12], -33);
          if (index >= 0)
            GameUtils.removeAt((Tile)node
                .slots[12], index); 
        } 
        Tile options = (Tile)((Tile)
          GameCore.getRootNode().slots[10])
          .slots[14];
        Tile item = (Tile)GameCore.getElement(5, (Tile)node
            .slots[2]);
        // Element 5 selects 1 or 0 according to the audio state, and element 6 selects values[0]
        // of the root holder's slot 14.
        int audio;
        if (isAudioOn()) {
          audio = 1;
        } else {
          audio = 0;
        } 
        GameLogic.select(item, audio, true);
        GameLogic.select((Tile)GameCore.getElement(6, (Tile)node
            .slots[2]), options.values[0], true);
        GameLogic.setSelection((Tile)node
            .slots[12], 8, node.values[6]);
        Tile selected = GameLogic.getChild(((Tile)node
            .slots[12]).values[2], (Tile)node
            .slots[12]);
        Tile button = ((Tile[])node.slots[3])[0];
        boolean z;
        // The first button is enabled only when the selected child's state is -1, the value that
        // destroy leaves.
        if ((byte)selected.state == -1) {
          z = true;
        } else {
          z = false;
        } 
        setEnabled(z, button);
        break;
      }

      default: {
        // Default case: lays out the base and disables the first button. If the owner's flags[1]
        // is set, its pending layout is applied and the flag cleared; the case then recurses into
        // slots[4], updates the owner and finishes.
        GameCore.layoutBase(node);
        setEnabled(false, ((Tile[])node.slots[3])[0]);
        Tile owner = (Tile)node.slots[6];
        if (owner.flags[1] != 0) {
          GameCore.applyLayout(owner, (Tile)owner.slots[5]);
          owner.flags[1] = 0;
        } 
        layout((Tile)node.slots[4]);
        GameCore.update((Tile)node.slots[6]);
        GameLogic.finish(node);
        break;
      }
    } 
  }

  /**
   * The Graphics object used for drawing lives in slots[7]; fillRect sets its colour and clip
   * through the same reference.
   */
  public static void setClip(int x, int y, int w, int h, Tile node) {
    ((Graphics)node.slots[7]).setClip(x, y, w, h);
  }

  // Advances the game state machine by one step for the given action.
  public static void handleAction(int action, Tile node) {
    // Three step machines share values[4] as the current step: one for tag 41, one for tag 7 and
    // one for every other tag. Each runs only when GameCore.isBusy is false, so a call on a busy
    // node does nothing.
    short tag = node.tag;
    if (tag != 41) {
      if (tag != 7) {
        if (!GameCore.isBusy(node)) {
          // This branch takes the current phase from GameUtils.getPhase. Phases with a rule below
          // choose their own next step; all others advance by one.
          int phase = GameUtils.getPhase(node);
          int next;
          if (phase == 1) {
            // Action 65 in phase 1 returns to step 0; otherwise GameUtils.isEligible chooses step
            // 2, which starts the game, or step 3, which deals a card.
            if (action == 65) {
              next = 0;
            } else if (GameUtils.isEligible(node)) {
              next = 2;
            } else {
              next = 3;
            } 
          } else if (phase == 10) {
            // Step 11 is offered only when all three hold: the balance covers half the bet rounded
            // up, the rank field (card & 0x3C) >> 2 of the second card in slots[6] is 12, and the
            // slots[7] hands are not a single two-card 21. A bet of 25 needs a balance of 13.
            if (GameCore.getBalance(node) >= (GameUtils.getState(node) + 1 >> 1) && (GameCore.cardAt(1, (Tile)node.slots[6]) & 0x3C) >> 2 == 12 && !isActive((Tile)node.slots[7])) {
              next = 11;
            } else if (!isActive((Tile)node.slots[6]) && !isActive((Tile)node.slots[7])) {
              next = 15;
            } else {
              next = 22;
            } 
          } else if (phase == 11) {
            // In step 11, action 16 goes to step 12, which settles half the bet. Otherwise play
            // goes to 22 when slots[6] is a two-card 21, or to 15 if not.
            if (action == 16) {
              next = 12;
            } else if (isActive((Tile)node.slots[6])) {
              next = 22;
            } else {
              next = 15;
            } 
          } else if (phase == 12) {
            // Step 12 goes to 22 when slots[6] is a two-card 21, or otherwise to 13, which
            // advances by one through 14 to 15.
            if (isActive((Tile)node.slots[6])) {
              next = 22;
            } else {
              next = 13;
            } 
          } else if (phase == 15) {
            // Step 15 waits for a choice: action 15 leads to 17, 19 to 16, 14 to 18, and any other
            // action to 19.
            if (action == 15) {
              next = 17;
            } else if (action == 19) {
              next = 16;
            } else if (action == 14) {
              next = 18;
            } else {
              next = 19;
            } 
          } else if (phase == 16) {
            Tile hands = (Tile)node.slots[7];
            // From step 16, the next hand is played through step 20 while phase + 1 is below the
            // container's hand count in level; otherwise play moves to 22.
            if ((byte)hands.phase + 1 < (byte)hands.level) {
              next = 20;
            } else {
              next = 22;
            } 
          } else if (phase >= 17 && phase <= 19) {
            // Steps 17 to 19 always continue at 21.
            next = 21;
          } else if (phase == 21) {
            // At 21, a current hand holding a single card, as left by step 19, draws again;
            // otherwise GameCore.canHit decides between waiting at 15 and finishing at 16.
            if (GameLogic.cardCount(GameUtils.getHand((Tile)node
                .slots[7])) == 1) {
              next = 17;
            } else if (GameCore.canHit(node)) {
              next = 15;
            } else {
              next = 16;
            } 
          } else if (phase == 22) {
            // At 22, if the flag bits (card & 0xC0) >> 6 of the first card in slots[6] are still
            // 0, step 23 sets them to 3 and step 25 leads back here.
            if ((GameCore.cardAt(0, (Tile)node.slots[6]) & 0xC0) >> 6 == 0) {
              next = 23;
            } else {
              // After that, slots[6] draws at 24 only while all of these hold: some slots[7] hand
              // is 21 or less, slots[7] is not a single two-card 21, slots[6] holds fewer than
              // seven cards, and it is neither over 21 nor at 17 or more by handValue(true).
              // Otherwise the round ends at 26.
              int allBust = 1;
              for (int h = 0; h < GameCore.getSmallValue((Tile)node.slots[7]); h++) {
                int bust; if (GameLogic.handValue(false, GameUtils.findNode(h, (Tile)node
                    .slots[7])) > 21) {
                  bust = 1;
                } else {
                  bust = 0;
                } 
                if (bust == 0)
                  allBust = 0; 
              } 
              if (allBust == 0 && !isActive((Tile)node.slots[7]) && GameLogic.cardCount((Tile)node.slots[6]) < 7) {
                int dealerBust; if (GameLogic.handValue(false, (Tile)node.slots[6]) > 21) {
                  dealerBust = 1;
                } else {
                  dealerBust = 0;
                } 
                if (dealerBust != 0 || GameLogic.handValue(true, (Tile)node.slots[6]) >= 17) {
                  next = 26;
                } else {
                  next = 24;
                } 
              } else {
                next = 26;
              } 
            } 
          } else if (phase == 23) {
            next = 25;
          } else if (phase == 25) {
            next = 22;
          } else if (phase == 20) {
            next = 17;
          } else {
            next = phase + 1;
          } 

          // The switch performs the work tied to entering the chosen step; steps without a case
          // only record the new value.
          int step = next;
          switch (next) {
            case 2:
              GameCore.startGame(node);
              break;

            case 3:
              GameUtils.addCard(drawCard(node), (Tile)node
                  .slots[7]);
              break;

            case 5: {
              short card = drawCard(node);
              short dealt = card;
              // The card keeps drawCard's flag value 3 only when values[0] is 2; otherwise its
              // flags are reset to 0, which step 22 later detects.
              if (node.values[0] != 2)
                dealt = GameLogic.withFlags(card, 0); 
              GameUtils.addCard(dealt, (Tile)node.slots[6]);
              break;
            }

            case 7:
              GameUtils.addCard(drawCard(node), (Tile)node
                  .slots[7]);
              break;

            case 9:
              GameLogic.advanceRound(node);
              break;

            case 12: {
              int factor;
              // Half the bet, rounded up, is paid twice over when slots[6] is a two-card 21 and
              // lost otherwise. A bet of 25 gives +26 or -13, which is added to slots[5] and to
              // the totals in values[2] and values[5].
              if (isActive((Tile)node.slots[6])) {
                factor = 2;
              } else {
                factor = -1;
              } 
              int amount = factor * (GameUtils.getState(node) + 1 >> 1);
              GameUtils.addAmount(amount, (Tile)node.slots[5]);
              node.values[2] = node.values[2] + amount;
              node.values[5] = node.values[5] + amount;
              break;
            }

            case 17:
              GameUtils.addCard(drawCard(node), (Tile)node
                  .slots[7]);
              break;

            case 18: {
              // After dealing, the drawn card goes to the current hand, indexed by the container's
              // phase, and that hand's phase is set to 1 so that countVisible counts its bet
              // twice.
              GameUtils.dealCard(node);
              short card = drawCard(node);
              Tile hands = (Tile)node.slots[7];
              GameUtils.addCard(card, hands);
              ((Tile[])hands.slots[0])[(byte)hands.phase].phase = 1;
              break;
            }

            case 19: {
              GameUtils.dealCard(node);
              // Lowering the current hand's level removes its last card, which becomes the first
              // card of the hand at the container's level index. That hand is reset first, and
              // then the container's level grows by one.
              Tile hands = (Tile)node.slots[7];
              Tile hand = ((Tile[])hands.slots[0])[(byte)hands.phase];
              short[] cards = (short[])hand.slots[0];
              byte last = (byte)((byte)hand.level - 1);
              hand.level = last;
              short card = cards[last];
              Tile[] handList = (Tile[])hands.slots[0];
              byte index = (byte)hands.level;
              hands.level = (byte)(index + 1);
              Tile split = handList[index];
              GameUtils.reset(split);
              GameUtils.addCard(card, split);
              break;
            }

            case 20: {
              // Moves play to the next hand by raising the container's phase.
              Tile hands = (Tile)node.slots[7];
              hands.phase = (byte)((byte)hands.phase + 1);
              break;
            }

            case 23: {
              Tile dealer = (Tile)node.slots[6];
              ((short[])dealer.slots[0])[0] = GameLogic.withFlags(((short[])dealer.slots[0])[0], 3);
              break;
            }

            case 24:
              GameLogic.advanceRound(node);
              break;

            default:
              break;
          } 
          // The step is stored before GameCore.update so that the update sees it. Step 26 then
          // ends the round, sets values[1] to 6 and updates a second time.
          node.values[4] = step;
          GameCore.update(node);
          if (step == 26) {
            GameCore.endRound(node);
            node.values[1] = 6;
            GameCore.update(node);
          } 
        } 
        return;
      } 
      // Tag 7 branch: action 46 returns to 0, actions 47, 48 and 64 jump to 2, action 65 goes to
      // 1, and anything else advances values[4] by one.
      if (!GameCore.isBusy(node)) {
        int current = node.values[4];
        int next;
        if (46 == action) {
          next = 0;
        } else if (47 == action || 48 == action || 64 == action) {
          next = 2;
        } else if (65 == action) {
          next = 1;
        } else {
          next = current + 1;
        } 
        switch (next) {
          case 3:
            // Step 3 refills three rows of ten cells. Cells 0 to 2 copy the row's cells 7 to 9,
            // and each copied digit is marked as used in free.
            for (int row = 0; row < 3; row++) {
              boolean[] free = new boolean[10];
              for (int k = 0; k < free.length; k++)
                free[k] = true; 
              for (int k = 0; k <= 2; k++) {
                int value = getTableValue(row, 7 + k, node);
                GameLogic.setCell(row, k, value, node);
                free[value] = false;
              } 
              // When flags[3] is 0, cells 7 to 9 get new picks. A roll from 1 to 10000 takes the
              // first of the row's nine cumulative limits in GameCore.intervalTable that it does
              // not exceed, or 9 when it exceeds all nine.
              if (node.flags[3] == 0)
                for (int column = 7; column <= 9; column++) {
                  int tableRow = row;
                  short roll = GameCore.random((short)1, (short)10000);
                  int picked = 9;
                  for (int k = 0; k < 9; k++) {
                    if (roll <= GameCore.intervalTable[tableRow * 10 + k]) {
                      picked = k;
                      break;
                    } 
                  } 
                  GameLogic.setCell(row, column, picked, node);
                  free[picked] = false;
                }  
              // Cells 3 to 6 take the four smallest digits not yet used. With cells 0 to 2 at 1,
              // 4, 4 and new picks of 0, 2 and 9, they become 3, 5, 6 and 7.
              int column = 3;
              for (int k = 0; k < 10 && column <= 6; k++) {
                if (free[k]) {
                  GameLogic.setCell(row, column, k, node);
                  column++;
                } 
              } 
            } 
            break;

          default:
            break;
        } 

        // Step 4 ends the round in the same way that step 26 does in the branch above.
        node.values[4] = next;
        GameCore.update(node);
        if (next == 4) {
          GameCore.endRound(node);
          node.values[1] = 6;
          GameCore.update(node);
        } 
      } 
      return;
    } 
    // Tag 41 branch: action 65 returns to 0, and 73 and 64 go to 2. Step 15 jumps to 8 when
    // values[0] is 4, and resetting values[0] to -1 keeps that from repeating. Step 17 wraps to 1,
    // and other steps advance by one.
    if (!GameCore.isBusy(node)) {
      int current = node.values[4];
      int next;
      if (65 == action) {
        next = 0;
      } else if (73 == action || 64 == action) {
        next = 2;
      } else if (current == 15 && node.values[0] == 4) {
        next = 8;
        node.values[0] = -1;
      } else if (current == 17) {
        next = 1;
      } else {
        next = current + 1;
      } 
      Tile hand = (Tile)node.slots[6];
      if (next == 1) {
        GameCore.newRound(node);
      } else if (next >= 3 && next <= 7) {
        // Steps 3 to 7 reveal cards 0 to 4 in turn, and steps 11 to 15 do the same again.
        GameUtils.revealCard(next - 3, hand);
      } else if (next == 10) {
        // Step 10 fills each of the five slots that is not set with the next card of the deck in
        // slots[7], advancing the deck index kept in flags[3].
        for (int slot = 0; slot < 5; slot++) {
          if (!GameLogic.isSlotSet(slot, node)) {
            Tile target = (Tile)node.slots[6];
            short[] deck = (short[])node.slots[7];
            short index = node.flags[3];
            node.flags[3] = (short)(index + 1);
            short card = deck[index];
            ((short[])target.slots[0])[slot] = card;
          } 
        } 
      } else if (next >= 11 && next <= 15) {
        GameUtils.revealCard(next - 11, hand);
      } 
      node.values[4] = next;
      GameCore.update(node);
      if (next == 16) {
        // Step 16 passes all five cards through GameCore.setFaceUp with false before the round
        // ends.
        for (int slot = 4; slot >= 0; slot--) {
          short card = GameCore.setFaceUp(GameCore.cardAt(slot, hand), false);
          ((short[])hand.slots[0])[slot] = card;
        } 
        GameCore.endRound(node);
        node.values[1] = 6;
        GameCore.update(node);
      } 
    } 
  }

  public static int buildRows(boolean flag, boolean flag2, Tile node, Tile parent) {
    GameCore.clearAnimations(parent);
    // Rebuilds parent's per-row animation state: six keyframe arrays in slots[11] and six sprites
    // in slots[7], so the row count plus the header row must not exceed six. Returns the longest
    // row duration, or -1 when no row is built.
    parent.slots[11] = new short[6][];
    parent.slots[7] = new Tile[6];
    int result = -1;
    int rowCount = 0;
    int header;
    if (flag2) {
      header = 1;
    } else {
      header = 0;
    }
    int headerRows = header;
    int firstRow = 0;
    rows: {
      // With a null node, no content rows are built; only the header row can follow, and it never
      // reads node.
      if (node != null) {
        short vertical = node.flags[1];
        short visible;
        if (node.flags[1] != 0) {
          visible = GameCore.getHeight((Tile)node
              .slots[7]);
        } else {
          visible = getWidth((Tile)node
              .slots[7]);
        } 
        short view = visible;
        // flags[1] picks the axis: a non-zero value measures slots[7] by height, otherwise by
        // width. A vertical list whose measured size is below its view limit gets its row count
        // from the item pitch; otherwise every item gets a row, or a single row for a non-empty
        // horizontal list.
        if (vertical != 0) {
          short limit;
          if (node.flags[1] != 0) {
            limit = GameUtils.getViewHeight(node);
          } else {
            limit = GameCore.getViewWidth(node);
          } 
          if (view < limit) {
            // The pitch is item 1's y, and the gap is the pitch minus item 0's height, so at least
            // two items are needed. The row count is (size + gap) / pitch and the first row is
            // scroll / pitch: size 100, pitch 20 and gap 4 give 5 rows, and a scroll of 45 starts
            // at item 2.
            short step = GameUtils.getY(((Tile[])node
                .slots[4])[1]);
            int gap = step - GameCore.getHeight(((Tile[])node
                .slots[4])[0]);
            short scroll;
            if (node.flags[1] != 0) {
              scroll = ((Tile)node.slots[7]).flags[0];
            } else {
              scroll = ((Tile)node.slots[7]).mode;
            } 

            rowCount = (view + gap) / step;
            firstRow = scroll / step;
            break rows;
          } 
        } 
        int count = node.values[1];
        rowCount = count;
        if (vertical == 0 && count > 0)
          rowCount = 1; 
      } 
    } 
    for (int row = 0; row < rowCount + headerRows; row++) {
      Tile elements = (Tile)((Tile)parent
          .slots[8]).slots[0];
      int offset = 0 - row;
      int distance = offset;
      if (offset < 0)
        distance = -offset; 
      // Each row starts 50 time units after the one before it, counting from row 0. Rows alternate
      // between two styles chosen by flag: even rows use 2 or 4, odd rows 1 or 3.
      int delay = distance * 50;
      int styleIndex;
      if (flag) {
        int style;
        if (distance % 2 == 0) {
          style = 2;
        } else {
          style = 1;
        } 
        styleIndex = style;
      } else {
        int style;
        if (distance % 2 == 0) {
          style = 4;
        } else {
          style = 3;
        } 
        styleIndex = style;
      } 
      Tile style = (Tile)GameCore.getElement(styleIndex, elements);
      // A style's int array holds the frame count at 0, an extra duration at 1, the sprite's
      // source value at 2 and a looping flag at 3, followed by one position and time pair per
      // frame from index 4.
      short frameCount = (short)((int[])style.slots[0])[0];
      short sourceValue = (short)((int[])style.slots[0])[2];
      boolean looping;
      if (((int[])style.slots[0])[3] != 0) {
        looping = true;
      } else {
        looping = false;
      } 
      boolean loop = looping;
      ((short[][])parent
          .slots[11])[row] = GameCore.createKeyframes(frameCount, (byte)2, (byte)0, (byte)2);
      ((short[][])parent
          .slots[11])[row][4] = 1;
      ((short[][])parent
          .slots[11])[row][5] = 0;
      short pos = 4;
      for (int frame = 0; frame < frameCount; frame++) {
        int[] is = new int[2];
        is[0] = ((int[])style.slots[0])[pos];
        is[1] = 0;
        int time = ((int[])style.slots[0])[pos + 1];
        int frameTime = time;
        // The first keyframe keeps its own time; later ones are delayed by the row offset.
        if (frame != 0)
          frameTime = time + delay; 
        GameLogic.setKeyframe(frame, 
            (short)frameTime, is, ((short[][])parent
            .slots[11])[row]);
        pos += 2;
      } 
      // The duration is the last content row's delay plus one step, plus the style's extra time: 3
      // rows with an extra of 200 give (2 + 1) * 50 + 200 = 350. With zero rows the absolute value
      // is 1, so the base is 100.
      int lastOffset = 0 - (rowCount - 1);
      int lastDistance = lastOffset;
      if (lastOffset < 0)
        lastDistance = -lastOffset; 
      int clamped = lastDistance;
      if (0 > lastDistance)
        clamped = 0; 
      int duration = (clamped + 1) * 50 + ((int[])style.slots[0])[1];
      ((Tile[])parent
          .slots[7])[row] = new Tile(0);
      Tile sprite = ((Tile[])parent
          .slots[7])[row];
      setSource((Tile)sprite.slots[0], sourceValue, sprite);
      // The header row shows parent's slots[9]. Other rows show, for vertical lists, the matching
      // item of node's slots[4] shifted by firstRow, and otherwise node itself.
      if (row == 0 && flag2) {
        GameUtils.attach((Tile)parent
            .slots[9], ((Tile[])parent
            .slots[7])[row]);
      } else {
        Tile source;
        if (node.flags[1] != 0) {
          source = ((Tile[])node
            .slots[4])[row - headerRows + firstRow];
        } else {
          source = node;
        } 
        GameUtils.attach(source, ((Tile[])parent
            .slots[7])[row]);
      } 
      GameCore.setLooping(loop, ((Tile[])parent
            .slots[7])[row]);
      GameCore.setAnimation(((short[][])parent
          .slots[11])[row], ((Tile[])parent
          .slots[7])[row]);
      // Each sprite goes under one of the two animator nodes that loadResources creates in
      // parent's slots[10]: index 0 when flag is set, 1 otherwise.
      if (flag) {
        GameCore.addTo(((Tile[])parent
              .slots[7])[row], ((Tile[])parent
            .slots[10])[0]);
      } else {
        GameCore.addTo(((Tile[])parent
              .slots[7])[row], ((Tile[])parent
            .slots[10])[1]);
      } 
      if (duration > result)
        result = duration; 
    } 
    return result;
  }

  public static boolean handleKey(int key, Tile node) {
    // Routes a key by the screen's tag; true means that the key was consumed.
    switch (node.tag) {
      case 62: {
        boolean handled;
        // Tag 62: the screen's own handler runs first. If it declines a key of 56, 65, 64 or 73,
        // any popup in slots[8] is closed and the game in slots[6] steps through handleAction;
        // keys still not consumed fall back to GameCore.handleDefaultKey.
        if (!(handled = GameUtils.handleKey(key, node)) && (key == 56 || key == 65 || key == 64 || key == 73)) {
          if ((Tile)node.slots[8] != null) {
            GameUtils.close((Tile)node.slots[8]);
            node.slots[8] = null;
          } 
          handleAction(key, (Tile)node.slots[6]);
          GameLogic.finish(node);
          handled = true;
        } 
        if (handled || GameCore.handleDefaultKey(key, node))
          return true; 
        return false;
      }

      case 67: {
        boolean handled = GameCore.dispatchKey(key, GameLogic.getActiveScreen());
        // Keys -48 and -49 are dispatched and then followed by -70, whose result replaces the
        // first.
        if (key == -48 || key == -49)
          handled = GameCore.dispatchKey(-70, GameLogic.getActiveScreen()); 
        return handled;
      }

      // These tags never consume a key.
      case 72:
      case 92:
      case 136:
      case 144:
      case 151:
      case 155:
        return false;

      case 85:
      case 122: {
        boolean handled;
        // When the screen does not take a key in -117 to -77, the key selects a language code
        // through languageForKey. The code is stored in both the settings and the profile, and -70
        // is then dispatched; a key without its own mapping gives code 1.
        if (!(handled = GameCore.dispatchKey(key, GameLogic.getActiveScreen())) && key <= -77 && key >= -117) {
          Tile profile = GameUtils.getProfile();
          short code = (short)languageForKey(key);
          setLanguageCode(code, GameLogic.getSettings());
          GameUtils.setCode(code, profile);
          handled = GameCore.dispatchKey(-70, GameLogic.getActiveScreen());
        } 
        return handled;
      }

      case 111: {
        boolean handled = false;
        Tile first = (Tile)GameCore.getElement(6, (Tile)node
            .slots[2]);
        Tile second = (Tile)GameCore.getElement(7, (Tile)node
            .slots[2]);
        // Key 0 never matches, so elements whose flags[5] is 0 do not trigger this. For -40 or
        // either element's key, the selected entry's slots[1] is copied into the root holder's
        // slot 11, and the key of the menu's selected child is dispatched; an empty menu leaves
        // handled false.
        if (key != 0 && (key == -40 || key == first.flags[5] || key == second.flags[5])) {
          Tile target = (Tile)((Tile)((Tile)
            GameCore.getRootNode().slots[10])
            .slots[11]).slots[1];
          GameLogic.copyText((Tile)((Tile[])node
              .slots[13])[((Tile)node
              .slots[12]).values[2]]
              .slots[1], target);
          Tile menu = (Tile)node.slots[14];
          if (menu.values[1] > 0)
            handled = GameCore.dispatchKey(GameLogic.getChild(menu.values[2], menu).flags[5], GameLogic.getActiveScreen()); 
        } else {
          handled = GameCore.dispatchKey(key, GameLogic.getActiveScreen());
        } 
        return handled;
      }

      case 121: {
        boolean z;
        int accepted = 0;
        // Tag 121 accepts the listed keys only while values[1] of slots[2] is 3, the value
        // initDialog sets; an accepted key is stored through setIndex.
        if (((Tile)node.slots[2]).values[1] == 3 && (
          key == 65 || (key >= 13 && key <= 19) || (key >= 31 && key <= 33) || key == 45 || key == 46 || key == 56)) {
          setIndex(key, node);
          accepted = 1;
        } 
        if (accepted == 0) {
          z = false;
        } else {
          z = true;
        } 
        return z;
      }

      case 165: {
        boolean handled;
        // Tag 165 works like tag 62 with more action keys: 13 to 19, 20, 21, 64, 65 and 73.
        if (!(handled = GameUtils.handleKey(key, node)) && ((key >= 13 && key <= 19) || key == 65 || key == 64 || key == 73 || key == 21 || key == 20)) {
          if ((Tile)node.slots[8] != null) {
            GameUtils.close((Tile)node.slots[8]);
            node.slots[8] = null;
          } 
          handleAction(key, (Tile)node.slots[6]);
          GameLogic.finish(node);
          handled = true;
        } 
        if (handled || GameCore.handleDefaultKey(key, node))
          return true; 
        return false;
      }

      case 166:
        return GameCore.handleDefaultKey(key, node);

      case 170: {
        int accepted = 0;
        // Tag 170 accepts only the two keys stored in its phase and level, under the same
        // condition that values[1] is 3.
        if (((Tile)node.slots[2]).values[1] == 3 && 
          (key == node.phase || key == node.level)) {
          setIndex(key, node);
          accepted = 1;
        } 
        boolean z;
        if (accepted == 0) {
          z = false;
        } else {
          z = true;
        } 
        return z;
      }

      case 172: {
        boolean handled;
        // Tag 172 also steps a game, but reaches it through GameCore.getGame instead of slots[6].
        if (!(handled = GameUtils.handleKey(key, node)) && (key == 45 || key == 48 || key == 46 || key == 47 || key == 65 || key == 64 || key == 73)) {
          if ((Tile)node.slots[8] != null) {
            GameUtils.close((Tile)node.slots[8]);
            node.slots[8] = null;
          } 
          handleAction(key, GameCore.getGame(node));
          GameLogic.finish(node);
          handled = true;
        } 
        if (handled || GameCore.handleDefaultKey(key, node)) {

          return true;
        }
        return false;
      }

      case 176: {
        int toggle = 0;
        // The audio state is read before dispatch, so a -48 pressed while audio is off clears
        // index flag 1 on the audio node after dispatch.
        if (key == -48) {
          if (!isAudioOn()) {
            toggle = 1;
          } else {
            toggle = 0;
          } 
        } 
        boolean handled = GameCore.dispatchKey(key, GameLogic.getActiveScreen());
        Tile audio = getAudio();
        if (toggle != 0)
          GameUtils.setIndexFlag(1, false, audio); 
        return handled;
      }

      default:
        return GameCore.dispatchKey(key, GameLogic.getActiveScreen());
    } 
  }

  public static boolean reachesFive(byte[] bytes, int delta, Tile node) {
    // True if any of the first four bytes plus delta equals exactly 5, so the array needs at least
    // four entries.
    for (int i = 0; i < 4; i++) {
      if (bytes[i] + delta == 5)
        return true; 
    } 
    return false;
  }

  // Merges the rectangle into one of at most three dirty regions.
  public static void addDirtyRect(short x, short y, short w, short h, Tile node) {
    // Sizes of zero or less are ignored. Rectangles are kept as parallel arrays: x in slots[3], y
    // in slots[4], width in slots[5], height in slots[2] and area in slots[0]. values[2] counts
    // them, and values[1] is the wasted area allowed when merging, which initRegion sets.
    if (w > 0 && h > 0) {
      int merged = 0; short bestX = 0; short bestY = 0; short bestW = 0; short bestH = 0; int bestArea = 2000000;
      int bestIndex = 0;
      int otherIndex = 1;
      int area = w * h;
      int[] areas = (int[])node.slots[0];
      int count = node.values[2];
      for (int i = 0; i < count; i++) {
        short rx = ((short[])node.slots[3])[i];
        short ry = ((short[])node.slots[4])[i];
        short rw = ((short[])node.slots[5])[i];
        short rh = ((short[])node.slots[2])[i];
        short left = x;
        if (rx < x)
          left = rx; 
        short top = y;
        if (ry < y)
          top = ry; 
        short rectRight = (short)(rx + rw), right;
        if (rectRight > (right = (short)(x + w)))
          right = rectRight; 
        short unionW = (short)(right - left);
        short rectBottom = (short)(ry + rh), bottom;
        if (rectBottom > (bottom = (short)(y + h)))
          bottom = rectBottom; 
        short unionH = (short)(bottom - top);
        int unionArea = unionW * unionH;
        // The new rectangle joins the first stored one whose union wastes no more than the
        // allowance. With an allowance of 100, stored 0,0,10,10 and new 10,0,10,10, the union is
        // 200 and the waste is 200 - 200 = 0, so they merge.
        if (unionArea - (((int[])node.slots[0])[i] + area) <= node.values[1]) {
          ((short[])node.slots[3])[i] = left;
          ((short[])node.slots[4])[i] = top;
          ((short[])node.slots[5])[i] = unionW;
          ((short[])node.slots[2])[i] = unionH;
          areas[i] = unionArea;
          return;
        } 
        // Otherwise the smallest union seen is remembered as the fallback merge; bestArea starts
        // at 2000000 as its initial bound.
        if (unionArea < bestArea) {
          bestArea = unionArea;
          bestX = left;
          bestY = top;
          bestW = unionW;
          bestH = unionH;
          bestIndex = i;
        } 
      } 
      // If an entry is free, the rectangle is stored on its own.
      if (count < 3) {
        ((short[])node.slots[3])[count] = x;
        ((short[])node.slots[4])[count] = y;
        ((short[])node.slots[5])[count] = w;
        ((short[])node.slots[2])[count] = h;
        areas[count] = w * h;
        node.values[2] = node.values[2] + 1;
        return;
      } 
      // With all three entries in use, each pair of stored rectangles is tried too. If some pair
      // has a smaller union than the best merge with the new rectangle, that pair is merged into
      // its first entry and the new rectangle takes the freed entry.
      for (int i = 0; i < 2; i++) {
        for (int j = i + 1; j < 3; j++) {
          short ax = ((short[])node.slots[3])[i];
          short ay = ((short[])node.slots[4])[i];
          short aw = ((short[])node.slots[5])[i];
          short ah = ((short[])node.slots[2])[i];
          short bx = ((short[])node.slots[3])[j];
          short by = ((short[])node.slots[4])[j];
          short bw = ((short[])node.slots[5])[j];
          short bh = ((short[])node.slots[2])[j];
          short left = bx;
          if (ax < bx)
            left = ax; 
          short top = by;
          if (ay < by)
            top = ay; 
          short aRight = (short)(ax + aw), right;
          if (aRight > (right = (short)(bx + bw)))
            right = aRight; 
          short unionW = (short)(right - left);
          short aBottom = (short)(ay + ah), bottom;
          if (aBottom > (bottom = (short)(by + bh)))
            bottom = aBottom; 
          short unionH = (short)(bottom - top);
          int unionArea = unionW * unionH;
          if (unionArea < bestArea) {
            merged = 1;
            bestArea = unionArea;
            bestX = left;
            bestY = top;
            bestW = unionW;
            bestH = unionH;
            bestIndex = i;
            otherIndex = j;
          } 
        } 
      } 
      ((short[])node.slots[3])[bestIndex] = bestX;
      ((short[])node.slots[4])[bestIndex] = bestY;
      ((short[])node.slots[5])[bestIndex] = bestW;
      ((short[])node.slots[2])[bestIndex] = bestH;
      areas[bestIndex] = bestArea;
      if (merged != 0) {
        ((short[])node.slots[3])[otherIndex] = x;
        ((short[])node.slots[4])[otherIndex] = y;
        ((short[])node.slots[5])[otherIndex] = w;
        ((short[])node.slots[2])[otherIndex] = h;
        areas[otherIndex] = w * h;
      } 
    } 
  }

  public static void load(Tile node, Tile target) {
    // Reads target's state from the stream node according to target's tag. hasData tests the
    // stream node's level before most branches read anything.
    short tag = target.tag;
    if (tag != 139) {
      if (tag != 129) {
        if (tag != 161) {
          if (tag != 70) {
            GameLogic.seek(0, target);
            boolean z;
            // Default tags: an int equal to 1 passes true to setDirty. Then as many raw bytes as
            // the target's capacity are copied from the stream's array at cursor values[1], the
            // same cursor that readByte advances, and the cursor moves past them.
            if (GameLogic.readInt(node) == 1) {
              z = true;
            } else {
              z = false;
            } 
            GameLogic.setDirty(z, target);
            byte[] bs = (byte[])target.slots[0];
            int n = GameUtils.getCapacity(target);
            System.arraycopy((byte[])node.slots[0], node.values[1], bs, 0, n);
            node.values[1] = node.values[1] + n;
            target.phase = 0;
          } else if (hasData(node)) {
            // Tag 70 reads a byte into values[2], two ints into values[0] and values[1], three
            // ints into its array, and a byte into values[3].
            byte first = readByte(node);
            target.values[2] = first;
            int v0 = GameLogic.readInt(node);
            target.values[0] = v0;
            int v1 = GameLogic.readInt(node);
            target.values[1] = v1;
            int[] is = (int[])target.slots[0];
            for (int i = 0; i < 3; i++)
              is[i] = GameLogic.readInt(node); 
            byte last = readByte(node);
            target.values[3] = last;
          } 
        } else if (hasData(node)) {
          // Tag 161 reads eight ints into values 1, 0, 6, 7, 2, 3, 4 and 5, then three groups of
          // five ints, one element each of the arrays in slots 1, 0, 3, 4 and 2.
          int v1 = GameLogic.readInt(node);
          target.values[1] = v1;
          int v0 = GameLogic.readInt(node);
          target.values[0] = v0;
          int v6 = GameLogic.readInt(node);
          target.values[6] = v6;
          int v7 = GameLogic.readInt(node);
          target.values[7] = v7;
          int v2 = GameLogic.readInt(node);
          target.values[2] = v2;
          int v3 = GameLogic.readInt(node);
          target.values[3] = v3;
          int v4 = GameLogic.readInt(node);
          target.values[4] = v4;
          int v5 = GameLogic.readInt(node);
          target.values[5] = v5;
          for (int i = 0; i < 3; i++) {
            ((int[])target.slots[1])[i] = GameLogic.readInt(node);
            ((int[])target.slots[0])[i] = GameLogic.readInt(node);
            ((int[])target.slots[3])[i] = GameLogic.readInt(node);
            ((int[])target.slots[4])[i] = GameLogic.readInt(node);
            ((int[])target.slots[2])[i] = GameLogic.readInt(node);
          } 
        } 
      } else if (hasData(node)) {
        // Tag 129 reads a phase byte, only if data remains, and then loads the child in slots[0].
        byte value = 0;
        if (hasData(node))
          value = readByte(node); 
        target.phase = value;
        load(node, (Tile)target.slots[0]);
      } 
    } else if (hasData(node)) {
      int flag;
      // Tag 139 reads an audio-on flag, then reads and drops the volume and padding fields that
      // save writes. The level byte goes into values[0], the first int goes to setLanguageCode on
      // the settings node and the second to setCode on target.
      if (readByte(node) != 0) {
        flag = 1;
      } else {
        flag = 0;
      } 
      int active = flag;
      readShort(node);
      readByte(node);
      readByte(node);
      readShort(node);
      readShort(node);
      readByte(node);
      byte level = readByte(node);
      int language = GameLogic.readInt(node);
      int code = GameLogic.readInt(node);
      GameLogic.readInt(node);
      Tile audio = getAudio();
      audio.phase = (short)active;
      // Turning audio off also stops its player at once.
      if (active == 0)
        stop((Tile)audio.slots[0]); 
      target.values[0] = level;
      setLanguageCode((short)language, GameLogic.getSettings());
      GameUtils.setCode((short)code, target);
    } 
  }

  public static void save(Tile node, Tile target) {
    // Mirror of load: for each tag it writes the fields load reads in the same order, and every
    // branch except the default one marks the stream dirty.
    short tag = target.tag;
    if (tag != 139) {
      if (tag != 129) {
        if (tag != 161) {
          if (tag != 70) {
            GameLogic.seek(0, target);
            int dirty;
            // The leading int is 1 when target.level is non-zero; load compares that int with 1.
            if (hasData(target)) {
              dirty = 1;
            } else {
              dirty = 0;
            } 
            GameUtils.writeInt(dirty, node);
            GameCore.writeBytes((byte[])target.slots[0], GameUtils.getCapacity(target), node);
            target.phase = 0;
          } else {
            GameUtils.writeByte((byte)target.values[2], node);
            GameUtils.writeInt(target.values[0], node);
            GameUtils.writeInt(target.values[1], node);
            int[] is = (int[])target.slots[0];
            for (int i = 0; i < 3; i++)
              GameUtils.writeInt(is[i], node); 
            GameUtils.writeByte((byte)target.values[3], node);
            GameLogic.setDirty(true, node);
          } 
        } else {
          GameUtils.writeInt(target.values[1], node);
          GameUtils.writeInt(target.values[0], node);
          GameUtils.writeInt(target.values[6], node);
          GameUtils.writeInt(target.values[7], node);
          GameUtils.writeInt(target.values[2], node);
          GameUtils.writeInt(target.values[3], node);
          GameUtils.writeInt(target.values[4], node);
          GameUtils.writeInt(target.values[5], node);
          for (int i = 0; i < 3; i++) {
            GameUtils.writeInt(((int[])target.slots[1])[i], node);
            GameUtils.writeInt(((int[])target.slots[0])[i], node);
            GameUtils.writeInt(((int[])target.slots[3])[i], node);
            GameUtils.writeInt(((int[])target.slots[4])[i], node);
            GameUtils.writeInt(((int[])target.slots[2])[i], node);
          } 
          GameLogic.setDirty(true, node);
        } 
      } else {
        // Tag 129 writes its phase byte before recursing into slots[0].
        GameUtils.writeByte((byte)target.phase, node);
        GameLogic.setDirty(true, node);
        save(node, (Tile)target.slots[0]);
        GameLogic.setDirty(true, node);
      } 
    } else {
      // Tag 139 writes the audio flag, the player's extra2 as volume, fixed zero padding,
      // values[0], the settings theme and getLevelValue, and finally a trailing zero int.
      Tile audio = getAudio();
      short active = audio.phase;
      short volume = ((Tile)audio.slots[0]).extra2;
      short theme = GameCore.getTheme(GameLogic.getSettings());
      short level = getLevelValue(target);
      byte value = (byte)target.values[0];
      GameCore.writeBoolean(active != 0, node);
      GameCore.writeShort(volume, node);
      GameUtils.writeByte((byte)0, node);
      GameCore.writeBoolean(false, node);
      GameCore.writeShort((short)0, node);
      GameCore.writeShort((short)0, node);
      GameCore.writeBoolean(false, node);
      GameUtils.writeByte(value, node);
      GameUtils.writeInt((int)theme, node);
      GameUtils.writeInt((int)level, node);
      GameUtils.writeInt(0, node);
      GameLogic.setDirty(true, node);
    } 
  }

  /**
   * Tests bit 1 (mask 2) of the low byte of flags[3]; when it is set, updateArrows shows both
   * arrows whatever the selection.
   */
  public static boolean isAlwaysVisible(Tile node) {
    if (((byte)node.flags[3] & 0x2) != 0)
      return true; 
    return false;
  }

  private static void addCommands(Tile node, Tile target) {
    // Tag 121 forwards to its slots[0]. Any other target has its list cleared and rebuilt from the
    // screen in its slots[4].
    if (target.tag != 121) {
      GameUtils.clearItems(node);
      Tile src = (Tile)target.slots[4];
      short t = src.tag;
      if (t != 93) {
        if (t != 99) {
          Tile item = (Tile)src.slots[13];
          Tile elements = (Tile)((Tile)src
            .slots[12]).slots[0];
          // Element 21 appears when the item's limit is not 1, and element 20 when
          // GameCore.getMaxCount is not 1 and values[0] is not 3; element 19 is always added.
          if (1 != getPriority(item))
            GameLogic.addItem(node, (Tile)GameCore.getElement(21, elements), 0); 
          if (1 != GameCore.getMaxCount(item)) {
            int fixed;
            if (item.values[0] == 3) {
              fixed = 1;
            } else {
              fixed = 0;
            } 
            if (fixed == 0)
              GameLogic.addItem(node, (Tile)GameCore.getElement(20, elements), 0); 
          } 
          GameLogic.addItem(node, (Tile)GameCore.getElement(19, elements), 0);
        } else {
          Tile elements = (Tile)((Tile)src
            .slots[15]).slots[0];
          // Tag 99 maps each non-zero action among its four, from last to first: 65, 13, 14, 15
          // and 18 give elements 18 to 22, and any other action gives element 23.
          int[] is = (int[])((Tile)src
            .slots[11]).slots[9];
          for (int i = 3; i >= 0; i--) {
            int action = is[i];
            if (action != 0) {
              int index;
              if (action == 65) {
                index = 18;
              } else if (action == 13) {
                index = 19;
              } else if (action == 14) {
                index = 20;
              } else if (action == 15) {
                index = 21;
              } else if (action == 18) {
                index = 22;
              } else {
                index = 23;
              } 
              GameLogic.addItem(node, (Tile)GameCore.getElement(index, elements), 0);
            } 
          } 
        } 
        return;
      } 
      Tile elements = (Tile)((Tile)src
        .slots[17]).slots[0];
      // Tag 93 adds element 14 only when the node in slots[23] has values[4] equal to 2 and a
      // limit other than 1, and always adds element 13.
      if (((Tile)src
        .slots[23]).values[4] == 2 && 
        1 != getPriority(
          (Tile)src
          .slots[23]))
        GameLogic.addItem(node, (Tile)GameCore.getElement(14, elements), 0); 
      GameLogic.addItem(node, (Tile)GameCore.getElement(13, elements), 0);
      return;
    } 
    addCommands(node, (Tile)target
        .slots[0]);
  }

  public static boolean hasMask(int mask, Tile node) {
    // True when any bit of mask is set in values[3], where initNode stores 4 and initTimer stores
    // 1.
    if ((node.values[3] & mask) != 0)
      return true; 
    return false;
  }

  public static boolean handleEvent(Tile node, int event, int arg, Tile target) {
    // A true result means that the event was consumed. Event -114 refreshes the arrows.
    if (event == -114) {
      GameCore.updateArrows(target);
      return true;
    } 
    if (event == -128) {
      // Event -128 sets both arrows' focus state from arg but never consumes the event.
      if ((Tile)target.slots[5] != null) {
        boolean z;
        if (arg != 0) {
          z = true;
        } else {
          z = false;
        } 
        setFocusState(z, false, (Tile)target.slots[5]);
        setFocusState(z, false, (Tile)target.slots[6]);
      } 
      return false;
    } 
    if (event == -125) {
      int onFirst;
      // Event -125 sends -111 to the list when arg is 0 or 3 and node lies inside either arrow;
      // the event is still not consumed.
      if ((Tile)target.slots[5] != null && GameLogic.contains(node, (Tile)target.slots[5])) {
        onFirst = 1;
      } else {
        onFirst = 0;
      } 
      int onSecond;
      if ((Tile)target.slots[6] != null && GameLogic.contains(node, (Tile)target.slots[6])) {
        onSecond = 1;
      } else {
        onSecond = 0;
      } 
      if ((arg == 0 || 3 == arg) && (onFirst != 0 || onSecond != 0))
        GameCore.sendEvent(target, -111, 1, target); 
    } else if (event == -121 || event == -120 || event == -119) {
      // Directional events: vertical lists (flags[1] non-zero) react to arg 1 and 2, horizontal
      // ones to arg 3 and 4, giving -1 or 1.
      int direction = 0;
      if (target.flags[1] != 0) {
        if (arg == 1) {
          direction = -1;
        } else if (arg == 2) {
          direction = 1;
        } 
      } else if (arg == 3) {
        direction = -1;
      } else if (arg == 4) {
        direction = 1;
      } 
      if (direction != 0) {
        // An empty list consumes the event without doing anything.
        if (target.values[1] <= 0)
          return true; 
        if ((Tile)target.slots[5] != null) {
          Tile arrow;
          // Direction 1 presses the arrow in slots[5] and -1 the arrow in slots[6], passing false
          // for -121 and true otherwise; without arrows, -121 sends -111. Only -119 moves the
          // selection.
          if (direction == 1) {
            arrow = (Tile)target.slots[5];
          } else {
            arrow = (Tile)target.slots[6];
          } 
          boolean z;
          if (-121 != event) {
            z = true;
          } else {
            z = false;
          } 
          GameCore.press(z, arrow);
        } else if (-121 == event) {
          GameCore.sendEvent(target, -111, 1, target);
        } 
        if (event == -119)
          if (target.tag != 57) {
            GameUtils.moveSelection(direction, true, target);
          } else {
            GameUtils.moveSelection(direction, true, target);
          }  
        return true;
      } 
      int found;
      search: {
        // Any other arg is matched against children as a key code. The first child whose flags[4]
        // byte equals it is selected and pressed, skipping children with flags[1] 0 when
        // skipsDisabled is true; tag 57 never searches.
        if (target.tag != 57) {
          boolean skipDisabled = skipsDisabled(target);
          int i = 0;
          while (i < target.values[1]) {
            Tile child = ((Tile[])target
              .slots[4])[i];
            if (child.flags[1] == 0 && skipDisabled || arg != (byte)child.flags[4]) {
              i++;
              continue;
            } 
            selectItem(i, true, true, true, target);
            boolean z1;
            if (event != -121) {
              z1 = true;
            } else {
              z1 = false;
            } 
            GameCore.press(z1, child);
            found = 1;
            break search;
          } 
          found = 0;
        } else {
          found = 0;
        } 
      }
      if (found != 0)
        return true; 
    } 
    return false;
  }

  public static boolean skipsDisabled(Tile node) {
    // Tests bit 0 of the low byte of flags[3].
    if (((byte)node.flags[3] & 0x1) != 0)
      return true; 
    return false;
  }

  public static void loadResources(Tile node) {
    // Loads images by fixed resource ids through loadImage; tags in the same case share the same
    // resources.
    switch (node.tag) {
      case 2:
      case 10:
      case 32:
      case 52:
      case 79:
      case 80:
      case 97:
      case 157: {
        // values[1] becomes 1 here, and startShow sets it to 2 for the same tags.
        node.values[1] = 1;
        Tile image = loadImage(node.values[0]);
        node.slots[6] = image;
        break;
      }

      case 15: {
        Tile image = loadImage(65538);
        node.slots[0] = image;
        break;
      }

      case 30:
      case 34:
      case 107:
      case 130:
      case 166:
        GameCore.loadBase(node);
        break;

      case 56: {
        Tile image = loadImage(32769);
        node.slots[2] = image;
        break;
      }

      case 62: {
        GameCore.loadBase(node);
        Tile background = loadImage(1802295);
        node.slots[11] = background;
        Tile cards = loadImage(589842);
        node.slots[10] = cards;
        Tile table = loadImage(393228);
        node.slots[7] = table;
        // Game screens also link the table image in slots[7] to the audio node.
        Tile audio = (Tile)((Tile)
          GameCore.getRootNode().slots[10])
          .slots[10];
        GameUtils.link((Tile)node
            .slots[7], audio);
        break;
      }

      case 82: {
        Tile image = loadImage(0);
        node.slots[0] = image;
        break;
      }

      case 165: {
        GameCore.loadBase(node);
        Tile background = loadImage(1671219);
        node.slots[10] = background;
        Tile cards = loadImage(589842);
        node.slots[11] = cards;
        Tile symbols = loadImage(557073);
        node.slots[12] = symbols;
        Tile table = loadImage(327690);
        node.slots[7] = table;
        Tile audio = (Tile)((Tile)
          GameCore.getRootNode().slots[10])
          .slots[10];
        GameUtils.link((Tile)node
            .slots[7], audio);
        break;
      }

      case 172: {
        GameCore.loadBase(node);
        Tile background = loadImage(1736757);
        node.slots[10] = background;
        Tile table = loadImage(360459);
        node.slots[7] = table;
        Tile audio = (Tile)((Tile)
          GameCore.getRootNode().slots[10])
          .slots[10];
        GameUtils.link((Tile)node
            .slots[7], audio);
        break;
      }

      default: {
        // Default case: loads the base resources, then the owner in slots[6] if present, a frame
        // image in slots[8] and two animator nodes in slots[10]. buildRows fills those animators,
        // and dispose releases them.
        GameCore.loadBase(node);
        if ((Tile)node.slots[6] != null) {
          loadResources((Tile)node.slots[6]);
        } 
        Tile frame = loadImage(131076);
        node.slots[8] = frame;
        ((Tile[])node.slots[10])[0] = new Tile(new Tile(84), 59);
        ((Tile[])node.slots[10])[1] = new Tile(new Tile(84), 59);
        break;
      }
    } 
  }

  public static void destroy(Tile node) {
    // state is set to -1 after GameCore.destroy; layout case 176 tests a child's state for -1.
    GameCore.destroy(node);
    node.state = -1;
  }

  public static void updateArrows(Tile node) {
    // For most tags, the arrows depend on the first and last enabled children (flags[1] non-zero).
    // The down arrow in slots[5] shows while an enabled child lies after the selection, and the up
    // arrow in slots[6] while one lies before it.
    if (node.tag != 57) {
      if ((Tile)node.slots[5] != null)
        if (!isAlwaysVisible(node)) {
          int selected = node.values[2];
          int lastIndex = node.values[1] - 1;
          int last = -1;
          int first = -1;
          for (int i = 0; i < node.values[1]; i++) {
            if (first == -1 && ((Tile[])node
                .slots[4])[i].flags[1] != 0)
              first = i; 
            if (last == -1 && ((Tile[])node
                .slots[4])[lastIndex - i].flags[1] != 0)
              last = lastIndex - i; 
            // first | last stays -1 while either is still -1, so the scan stops only when both
            // ends are found. Each pass checks one index from each end.
            if ((first | last) != -1) break;
          } 
          Tile down = (Tile)node.slots[5];
          boolean z;
          if (selected < last) {
            z = true;
          } else {
            z = false;
          } 
          GameCore.setVisible(z, down);
          Tile up = (Tile)node.slots[6];
          boolean z1;
          if (selected > first) {
            z1 = true;
          } else {
            z1 = false;
          } 
          GameCore.setVisible(z1, up);
        } else {
          GameCore.setVisible(true, (Tile)node.slots[5]);
          GameCore.setVisible(true, (Tile)node.slots[6]);
        }  
      return;
    } 
    // Tag 57 measures the first and the last visible child against the view in slots[7]. The up
    // arrow shows when the first has a negative y offset, and the down arrow when the last has a
    // positive one.
    if ((Tile)node.slots[5] != null && node.values[1] > 0) {
      short[] ss = new short[2];
      Tile view = (Tile)node.slots[7];
      GameCore.measure(ss, findMatch(node), false, view);
      Tile up = (Tile)node.slots[6];
      boolean z;
      if (ss[1] < 0) {
        z = true;
      } else {
        z = false;
      } 
      GameCore.setVisible(z, up);
      Tile view2 = (Tile)node.slots[7];
      GameCore.measure(ss, GameLogic.lastVisible(node), true, view2);
      Tile down = (Tile)node.slots[5];
      boolean z1;
      if (ss[1] > 0) {
        z1 = true;
      } else {
        z1 = false;
      } 
      GameCore.setVisible(z1, down);
    } 
  }

  public static Tile createItem(int id, Tile node) {
    Tile item = null;
    // Maps a command id to a new item node with fixed constructor arguments; ids not handled here
    // go to GameLogic.createItem.
    Tile options = (Tile)((Tile)
      GameCore.getRootNode().slots[10])
      .slots[6];
    switch (id) {
      case -33:
        item = new Tile(37, 983070, -66, -61, 13, 19);
        break;

      case -21:
      case 11: {
        int first;
        // Ids -21 and 11 build the same kind of item, with 8 and 14 or with 9 and 15.
        if (id == -21) {
          first = 8;
        } else {
          first = 9;
        } 
        int second;
        if (id == -21) {
          second = 14;
        } else {
          second = 15;
        } 
        item = new Tile(33, 983070, -60, -61, first, second);
        break;
      }

      case -20:
        item = new Tile(16, 851994, 163);
        break;

      case -19:
        item = new Tile(17, 819225, 17);
        break;

      case -18:
        item = new Tile(18, 884763, 176);
        break;

      case -14:
        item = new Tile(5, 622611, 132);
        break;

      case -13:
        item = new Tile(12, 786456, 27);
        break;

      case -12:
        item = new Tile(4, 655380, 3000, 107);
        break;

      case -11:
        item = new Tile(7, 1048608, 67);
        break;

      case -6:
        item = new Tile(19, 753687, 85);
        break;

      case -5:
        item = new Tile(8, 720918, 122);
        break;

      case -2:
        item = new Tile(2, 688149, 3000, 130);
        break;

      case 1:
        item = new Tile(13, 1015839, -1, false);
        break;

      case 2:
        item = new Tile(36, 983070, -68, -61, 10, 16);
        break;

      case 3: {
        // Ids 3, 4 and 6 each wrap a new game node (tag 41, 175 or 7), built on the holder's slot
        // 6, in a screen item of tag 62, 165 or 172, whose keys handleKey later turns into game
        // steps.
        Tile game = new Tile(options, 41);
        item = new Tile(43, 1114146, game, 62);
        break;
      }

      case 4: {
        Tile game = new Tile(options, 175);
        item = new Tile(44, 1114146, game, 165);
        break;
      }

      case 6: {
        Tile game = new Tile(options, 7);
        item = new Tile(46, 1114146, game, 172);
        break;
      }

      case 8:
        item = new Tile(14, 1081377, 158);
        break;

      case 23:
      case 25: {
        boolean z;
        // Paired ids differ only in the boolean, and the lower id of each pair gives true.
        if (25 != id) {
          z = true; } else {
          z = false;
        } 
        item = new Tile(20, 917532, z, 26);
        break;
      }

      case 24:
        item = new Tile(22, 1179684, 42);
        break;

      case 26:
      case 27: {
        boolean z;
        if (id == 26) {
          z = true; } else {
          z = false;
        } 
        item = new Tile(13, 1015839, 0, z);
        break;
      }

      case 28:
        item = new Tile(36, 983070, 29, -61, 11, 17);
        break;

      case 49:
        item = new Tile(24, 1146915, 42);
        break;

      case 50:
      case 51: {
        boolean z;
        if (51 != id) {
          z = true; } else {
          z = false;
        } 
        item = new Tile(20, 917532, z, 11);
        break;
      }

      case 52:
      case 53: {
        boolean z;
        if (id == 52) {
          z = true; } else {
          z = false;
        } 
        item = new Tile(13, 1015839, 2, z);
        break;
      }

      case 54:
        item = new Tile(36, 983070, 55, -61, 11, 17);
        break;

      case 57:
      case 59: {
        boolean z;
        if (59 != id) {
          z = true; } else {
          z = false;
        } 
        item = new Tile(20, 917532, z, 126);
        break;
      }

      case 58:
        item = new Tile(23, 1212453, 42);
        break;

      case 60:
      case 61: {
        boolean z;
        if (id == 60) {
          z = true; } else {
          z = false;
        } 
        item = new Tile(13, 1015839, 1, z);
        break;
      }

      case 62:
        item = new Tile(36, 983070, 63, -61, 11, 17);
        break;

      default:
        break;
    } 
    if (item == null)
      item = GameLogic.createItem(id, node); 
    return item;
  }

  public static void recordStats(Tile node, Tile target) {
    short tag = target.tag;
    // Tag 41 records category 1 and counts a solid result in values[5]; tag 7 records category 2
    // and uses values[4]; other tags record category 0. Each counter updated here stops at
    // 99999999.
    if (tag != 41) {
      if (tag != 7) {
        GameUtils.recordGame(target, 0, node);
        // values[2] grows by the number of hands that are two-card 21s, and values[3] by the
        // number over 21. For example, three hands with one 21 and two over 21 add 1 and 2.
        int wins = node.values[2];
        int blackjacks = 0;
        int handCount = GameCore.getSmallValue((Tile)target.slots[7]);
        for (int i = 0; i < handCount; i++) {
          if (isActive(GameUtils.findNode(i, (Tile)target.slots[7])))
            blackjacks++; 
        } 
        int total;
        if (99999999 < (total = wins + blackjacks))
          total = 99999999; 
        node.values[2] = total;
        int busts = node.values[3];
        int newBusts = 0;
        int handCount2 = GameCore.getSmallValue((Tile)target.slots[7]);
        for (int i = 0; i < handCount2; i++) {
          if (GameLogic.handValue(false, GameUtils.findNode(i, (Tile)target.slots[7])) > 21)
            newBusts++; 
        } 
        int total2;
        if (99999999 < (total2 = busts + newBusts))
          total2 = 99999999; 
        node.values[3] = total2;
      } else {
        GameUtils.recordGame(target, 2, node);
        if (isSolid(target)) {
          int count;
          if (99999999 < (count = node.values[4] + 1))
            count = 99999999; 
          node.values[4] = count;
        } 
      } 
    } else {
      GameUtils.recordGame(target, 1, node);
      if (isSolid(target)) {
        int count;
        if (99999999 < (count = node.values[5] + 1))
          count = 99999999; 
        node.values[5] = count;
      } 
    } 
  }

  public static int getSelectedIndex(Tile node) {
    return node.values[2];
  }

  public static void onShow(Tile node) {
    short tag = node.tag;
    // Tags 136 and 170 do nothing, tags 144 and 92 disable the owner's first button, and all other
    // tags enable it.
    if (tag != 136) {
      if (tag != 144 && tag != 92) {
        if (tag != 170) {
          if (tag != 151) {
            setEnabled(true, ((Tile[])((Tile)node
                .slots[0]).slots[3])[0]);
          } else {
            int duration;
            // With option 12 or 9, tag 151 first starts an animator in slots[5] with duration
            // 3000, carrying slots[2] and values[1] + 100.
            if (GameUtils.hasOption(12, node)) {
              duration = 3000;
            } else if (GameUtils.hasOption(9, node)) {
              duration = 3000;
            } else {
              duration = 0;
            } 
            if (duration != 0) {
              Tile animator = new Tile(new Tile(84), 59);
              node.slots[5] = animator;
              Tile timer = (Tile)node.slots[5];

              int value = node.values[1] + 100;
              timer.slots[0] = (Tile)node
                .slots[2];
              timer.values[0] = value;
              ((Tile)node.slots[5])
                .values[1] = duration;
              GameCore.startAnimation((Tile)node.slots[5]);
            } 
            setEnabled(true, ((Tile[])((Tile)node
                  .slots[0]).slots[3])[0]);
          } 
        } 
      } else {
        setEnabled(false, ((Tile[])((Tile)node
              .slots[0]).slots[3])[0]);
      } 
    } 
  }

  public static boolean isIdle(Tile node) {
    // Stages 0, 1, 2, 3 and 9 count as idle; stages 4 to 8 and any others do not.
    int stage = GameLogic.getStage(getParentRef(node));
    if (stage != 3 && stage != 9 && stage != 2 && stage != 1 && stage != 0)
      return false; 
    return true;
  }

  public static void moveTo(short x, short y, boolean animate, Tile node) {
    short currentX = GameLogic.getX(node);
    short currentY = GameUtils.getY(node);
    // Does nothing when the node is already at the target.
    if (currentX != x || currentY != y) {
      if (animate) {
        // The sprite in slots[3] and the animator in slots[4], with duration 350, are created once
        // and reused. Every call puts a fresh two-keyframe track in slots[5], running from the
        // current point at time 0 to the target at time 350.
        if ((Tile)node.slots[4] == null) {
          Tile sprite = new Tile(0);
          node.slots[3] = sprite;
          GameUtils.attach(node, (Tile)node.slots[3]);
          Tile source = (Tile)node.slots[3];
          setSource((Tile)source.slots[0], 1, source);
          Tile track = new Tile(84);
          GameCore.addTo((Tile)node.slots[3], track);
          Tile animator = new Tile(track, 350, 59);
          node.slots[4] = animator;
        } 
        int[] from = new int[2];
        from[0] = currentX;
        from[1] = currentY;
        int[] to = new int[2];
        to[0] = x;
        to[1] = y;
        node.slots[5] = null;
        short[] frames = GameCore.createKeyframes((short)2, (byte)2, (byte)0, (byte)2);
        node.slots[5] = frames;
        ((short[])node.slots[5])[4] = 1;
        ((short[])node.slots[5])[5] = 0;
        GameLogic.setKeyframe(0, 
            (short)0, from, (short[])node.slots[5]);
        GameLogic.setKeyframe(1, 
            (short)350, to, (short[])node
            .slots[5]);
        GameCore.setAnimation((short[])node
            .slots[5], (Tile)node
            .slots[3]);
        GameCore.startAnimation((Tile)node
            .slots[4]);
      } else {
        setPos(x, y, node);
      } 
    }
  }

  private static boolean hasData(Tile node) {
    // A non-zero level means data is present: load tests the stream node, and save tests the
    // target.
    return (node.level != 0);
  }

  public static void startShow(Tile node) {
    switch (node.tag) {
      case 2:
      case 10:
      case 32:
      case 52:
      case 79:
      case 80:
      case 97:
      case 157: {
        // The shared panel tags switch to state 2 and start the countdown timer in slots[9], which
        // points back at this node and takes the item count from slots[4].
        node.values[1] = 2;
        int count = ((Tile)node.slots[4]).values[1] + 0;
        Tile timer = (Tile)node.slots[9];
        timer.slots[0] = node;
        timer.values[0] = count;
        GameLogic.startCountdown(1, (Tile)node.slots[9]);
        GameCore.startAnimation((Tile)node.slots[9]);
        break;
      }

      case 30:
      case 34:
      case 62:
      case 107:
      case 130:
      case 165:
      case 166:
      case 172:
        break;

      case 42:
      case 44:
      case 114:
      case 163: {
        boolean z;
        // List screens build row animations, with a header row when slots[9] exists and content
        // only when phase is non-zero; values[4] keeps the longest duration seen so far.
        if ((Tile)node.slots[9] != null) {
          z = true; } else {
          z = false;
        } 
        Tile content;
        if (node.phase != 0) {
          content = (Tile)node.slots[12];
        } else {
          content = null;
        } 
        int duration = buildRows(true, z, content, node);
        int longest;
        if (duration > (longest = node.values[4]))
          longest = duration; 
        node.values[4] = longest;
        GameUtils.finishLayout(node);
        break;
      }

      case 113:
      case 132:
        GameUtils.finishLayout(node);
        break;

      default: {
        boolean z;
        if ((Tile)node.slots[9] != null) {
          z = true; } else {
          z = false;
        } 
        Tile content;
        // The default case reads its content through getContent instead of slots[12].
        if (node.phase != 0) {
          content = getContent(node);
        } else {
          content = null;
        } 
        int duration = buildRows(true, z, content, node);
        int longest;
        if (duration > (longest = node.values[4]))
          longest = duration; 
        node.values[4] = longest;
        GameUtils.finishLayout(node);
        break;
      }
    } 
  }

  public static short setHighBit(short value, boolean flag) {
    // Sets or clears bit 8, so 0x005 with true gives 0x105.
    if (flag)
      return (short)(value | 0x100); 
    return (short)(value & ~0x100);
  }

  public static void focus(Tile node) {
    short tag = node.tag;
    // Ordinary nodes become the new focus chain: GameCore.buildChain returns the chain, the root's
    // slots[4] switches to it, and relinkRange receives the length difference. The root's slots[4]
    // must already hold a chain, because each count starts at one before slots[1] is read.
    if (tag != 79 && tag != 2 && tag != 10 && tag != 32 && tag != 52 && tag != 157 && tag != 97 && tag != 80) {
      Tile root = GameCore.getRootNode();
      Tile newChain = GameCore.buildChain(node);
      Tile oldChain = (Tile)root.slots[4];
      root.slots[4] = newChain;
      Tile walk = newChain;
      int newCount = 0;
      do {
        newCount++;
      } while ((walk = (Tile)walk.slots[1]) != null);
      int newLen = newCount;
      Tile walk2 = oldChain;
      int oldLen = 0;
      do {
        oldLen++;
      } while ((walk2 = (Tile)walk2.slots[1]) != null);
      relinkRange(oldChain, newChain, newLen - oldLen);
      return;
    } 
    // Panel tags record the focus held before them in slots[5], only the first time, and then hand
    // focus to their inner list: slots[13] for tags 2 and 32, slots[16] for tag 52 and slots[12]
    // for the rest.
    if ((Tile)node.slots[5] == null) {
      Tile previous = (Tile)GameCore.getRootNode().slots[4];
      node.slots[5] = previous;
    } 
    short tag2 = node.tag;
    Tile target;
    if (tag2 != 2) {
      if (tag2 != 32) {
        if (tag2 != 52) {
          target = (Tile)node.slots[12];
        } else {
          target = (Tile)node.slots[16];
        } 
      } else {
        target = (Tile)node.slots[13];
      } 
    } else {
      target = (Tile)node.slots[13];
    } 
    focus(target);
  }

  public static short getWidth(Tile node) {
    // Width is stored in kind, which setSize and setRect write.
    return node.kind;
  }

  public static void scroll(short x, Tile node) {
    // Moves the strip in slots[5] horizontally while keeping its y.
    Tile strip = (Tile)node.slots[5];
    setPos(x, GameUtils.getY((Tile)node.slots[5]), strip);
    short left = GameLogic.getX((Tile)node.slots[5]);
    short width = getWidth((Tile)node.slots[5]);
    // Without bit 1 (mask 2) of values[6], once the strip's left edge reaches minus half its
    // width, rounded up, GameLogic.scrollBy receives that half; width 101 gives 51.
    if ((node.values[6] & 0x2) == 0) {
      short half = (short)((width >> 1) + (width & 0x1));
      if (left <= -half) {
        GameLogic.scrollBy(half, node);
        return;
      } 
    } else if (left <= -width) {
      if (((Tile[])node
          .slots[4])[0] != null && ((Tile[])node
            .slots[4])[1] != null) {
        node.values[0] = node.values[0] + 1;
        if (2 == node.values[0])
          node.values[0] = 0; 
        GameCore.setImage(((Tile[])node
            .slots[4])[node.values[0]], node);
      }  
      if (node.flags[2] != 0) {
        scroll((short)node.values[4], node);
        node.flags[1] = 1;
      } 
    } 
  }

  public static int languageForKey(int key) {
    // Returns the same codes that parseLanguage gives for tr, ru, pt, pl and cs; any other key
    // gives 1.
    switch (key) {
      case -115:
        return 38;
      case -106:
        return 31;
      case -104:
        return 29;
      case -103:
        return 28;
      case -84:
        return 7;
      default:
        return 1;
    } 
  }

  public static void resetState(Tile node) {
    short tag = node.tag;
    // Resets by tag. Tag 139 turns audio on and zeroes values[0]; tag 127 resets its slots[10];
    // tag 118 sets values[1] to 10. Tag 106 resets stats and slots[14] and replaces slots[15] and
    // slots[6] with new tag 161 and 129 nodes; other tags restart with 5000 added and three levels
    // set to 5.
    if (tag != 139) {
      if (tag != 127) {
        if (tag != 118) {
          if (tag != 106) {
            node.values[2] = 1;
            node.values[1] = 0;
            GameUtils.addAmount(5000, node);
            for (int i = 0; i < 3; i++)
              GameUtils.setLevel(i, 5, node); 
          } else {
            GameUtils.resetStats(((Tile[])((Tile)node
                  .slots[3]).slots[0])[0]);
            resetState((Tile)node
                .slots[14]);
            node.slots[15] = null;
            Tile table = new Tile(161);
            node.slots[15] = table;
            node.slots[6] = null;
            Tile profile = new Tile(129);
            node.slots[6] = profile;
          } 
        } else {
          node.values[1] = 10;
          node.values[0] = 0;
          node.values[2] = 0;
        } 
      } else {
        resetState((Tile)node
            .slots[10]);
      } 
    } else {
      getAudio().phase = 1;
      node.values[0] = 0;
    } 
  }

  public static Tile getCategoryUri(Tile node) {
    return GameUtils.concat(node, GameLogic.text("MG_CATURI_"));
  }

  public static void resizeChips(Tile node) {
    int width = 0;
    int height = 0;
    // An amount of zero or less sizes the node to 0 by 0.
    if (node.values[0] > 0) {
      int[] chips = new int[10];
      toChips(node.values[0], chips);
      int total = 0;
      for (int i = 9; i >= 0; i--)
        total += chips[i]; 
      // At most 20 chips count. The width is one 12-pixel column per five chips, less a pixel, and
      // the height is two pixels per chip up to five, plus 9. Amount 37 splits into 6 chips and
      // gives 23 by 17; a non-zero count adds one pixel each way.
      if (total > 20)
        total = 20; 
      width = ((total - 1) / 5 + 1) * 12 - 1;
      if (total >= 5)
        total = 5; 
      height = (total - 1) * 2 + 9;
      if (node.count != 0) {
        width++;
        height++;
      } 
    } 
    // Resizes only when a dimension changes.
    if (height != GameCore.getHeight(node) || width != getWidth(node))
      setSize((short)width, (short)height, node); 
  }

  public static short getTop(Tile node) {
    return node.extra;
  }

  public static void setActive(boolean flag, Tile node) {
    short tag = node.tag;
    // Tag 82 parents its first element to the root or detaches it. Tag 56, when it has a child in
    // slots[0], adds or removes slots[1] on the root's layer in slots[6] and then repeats for the
    // child.
    if (tag != 82) {
      if (tag != 56) {
        // Other tags change phase only when it differs, invalidating before and after so that both
        // the old and new looks are redrawn. A selectable tag 148 with a non-zero count is
        // invalidated one extra time.
        if (node.phase != (flag ? 1 : 0)) {
          GameCore.invalidate(node);
          node.phase = (short)(flag ? 1 : 0);
          if (node.tag == 148 && 
            GameLogic.isSelectable(node) && node.count != 0)
            GameCore.invalidate(node); 
          GameCore.invalidate(node);
        } 
      } else if ((Tile)node.slots[0] != null) {
        if (flag) {
          GameCore.addTo((Tile)node.slots[1], (Tile)
              GameCore.getRootNode().slots[6]);
        } else {
          GameCore.remove((Tile)node.slots[1]);
        } 
        setActive(flag, (Tile)node.slots[0]);
      } 
    } else {
      Tile element = (Tile)GameCore.getElement(0, (Tile)((Tile)node
            .slots[0]).slots[0]);
      if (flag) {
        GameUtils.setParent(GameCore.getRootNode(), element);
      } else {
        GameUtils.setParent(null, element);
      } 
    } 
  }

  public static short setLowBits(short value, int bits) {
    // Replaces the two lowest bits, so 0x1F with bits 2 gives 0x1E; drawCard uses this to force a
    // suit from 0 to 3.
    return (short)(value & ~3 | bits << 0);
  }

  public static void setButtons(boolean flag, boolean flag2, Tile node) {
    // flag puts the minus button in slots[14] into state 2, and flag2 does the same for the plus
    // button in slots[15]. Otherwise a button not in state 1 returns to state 0, and only non-97
    // tags also reactivate it.
    if (node.tag != 97) {
      Tile minus = (Tile)node.slots[14];
      Tile plus = (Tile)node.slots[15];
      if (flag2) {
        GameUtils.setButtonState(2, plus);
      } else if (plus.values[0] != 1) {
        GameUtils.setButtonState(0, plus);
        setActive(true, plus);
      } 
      if (flag) {
        GameUtils.setButtonState(2, minus);
      } else if (minus.values[0] != 1) {
        GameUtils.setButtonState(0, minus);
        setActive(true, minus);
      } 
    } else {
      Tile plus = (Tile)node.slots[15];
      Tile minus = (Tile)node.slots[14];
      if (flag2) {
        GameUtils.setButtonState(2, plus);
      } else if (plus.values[0] != 1) {
        GameUtils.setButtonState(0, plus);
      } 
      if (flag) {
        GameUtils.setButtonState(2, minus);
      } else if (minus.values[0] != 1) {
        GameUtils.setButtonState(0, minus);
      } 
    } 
  }

  public static short parseLanguage(Tile node) {
    // Text shorter than two characters gives 1.
    if (GameUtils.getLength((short[])node.slots[0]) < 2)
      return 1; 
    GameLogic.normalize(node);
    byte[] separators = new byte[3];
    separators[0] = 32;
    separators[1] = 95;
    separators[2] = 45;
    // Only the first occurrence of each of three separator characters is deleted, so text
    // containing two of the same keeps one.
    for (int i = 0; i < 3; i++) {
      int index = GameCore.indexOfChar((short)separators[i], 0, node);
      if (index != -1)
        GameUtils.deleteRange(index, 1, node); 
    } 
    // Whole-text matches are tried first; the text is then cut to its first two characters, so rus
    // becomes ru and gives 31, and any unknown prefix gives 1.
    if (GameLogic.textEquals(GameLogic.text("menu"), node))
      return 2; 
    if (GameLogic.textEquals(GameLogic.text("ptbr"), node))
      return 4125; 
    if (GameLogic.textEquals(GameLogic.text("ptpt"), node))
      return 8221; 
    GameLogic.copyText(GameLogic.substring(0, 2, node), node);
    if (GameLogic.textEquals(GameLogic.text("cs"), node))
      return 7; 
    if (GameLogic.textEquals(GameLogic.text("pl"), node))
      return 28; 
    if (GameLogic.textEquals(GameLogic.text("pt"), node))
      return 29; 
    if (GameLogic.textEquals(GameLogic.text("ru"), node))
      return 31; 
    if (GameLogic.textEquals(GameLogic.text("tr"), node))
      return 38; 
    return 1;
  }

  public static short readShort(Tile node) {
    // Big-endian: the first byte is the high half and the second is masked to unsigned, so bytes 1
    // and 0xF4 give 500.
    return (short)(readByte(node) << 8 | readByte(node) & 0xFF);
  }

  public static void updateScrollArrows(Tile node) {
    if ((Tile)node.slots[5] != null) {
      boolean z = false;
      // The arrows stay inactive for an empty list. Otherwise they are active unless the first and
      // last visible children both measure zero offset on both axes.
      if (node.values[1] > 0) {
        short[] ss = new short[2];
        Tile view = (Tile)node.slots[7];
        GameCore.measure(ss, findMatch(node), false, view);
        int firstX;
        if (ss[0] == 0) {
          firstX = 1; } else {
          firstX = 0;
        } 
        int firstInX = firstX;
        int firstY;
        if (ss[1] == 0) {
          firstY = 1; } else {
          firstY = 0;
        } 
        int firstInY = firstY;
        Tile view2 = (Tile)node.slots[7];
        GameCore.measure(ss, GameLogic.lastVisible(node), true, view2);
        int lastInX;
        if (ss[0] == 0) {
          lastInX = 1; } else {
          lastInX = 0;
        } 
        int lastInY;
        if (ss[1] == 0) {
          lastInY = 1; } else {
          lastInY = 0;
        } 
        boolean z1;
        if (firstInX != 0 && firstInY != 0 && lastInX != 0 && lastInY != 0) {
          z1 = false;
        } else {
          z1 = true;
        } 
        z = z1;
      } 
      setActive(z, (Tile)node.slots[5]);
      setActive(z, (Tile)node.slots[6]);
    } 
  }

  public static void setSound(Tile node, Tile target) {
    // The Sound of the current data is found through the index stored in the data's values[0]; it
    // is released and its list entry set to null so that the entry can be reused.
    if ((Tile)target.slots[0] != null) {
      int index = ((Tile)target
        .slots[0]).values[0];
      Sound sound = (Sound)GameCore.objectList.elementAt(index);
      if (sound != null) {
        sound.release();
        GameCore.objectList.setElementAt(null, index);
      } 
    } 
    target.slots[0] = node;
    if ((Tile)target.slots[0] != null) {
      Tile data = (Tile)target.slots[0];
      int index = -1;
      // New data gets a Sound built from its byte array with type 1. The Sound goes into the first
      // null entry of GameCore.objectList or is appended, and its index is saved in values[0];
      // passing null only releases the old one.
      Sound sound = new Sound((byte[])data
          .slots[0], 1);
      for (int i = 0; i < GameCore.objectList.size(); i++) {
        if (GameCore.objectList.elementAt(i) == null) {
          GameCore.objectList.setElementAt(sound, i);
          index = i;
          break;
        } 
      } 
      if (index == -1) {
        GameCore.objectList.addElement(sound);
        index = GameCore.objectList.size() - 1;
      } 
      data.values[0] = index;
    } 
  }

  public static byte readByte(Tile node) {
    short tag = node.tag;
    // Tag 16 reads through slots[1]. Other non-115 tags read from a byte array at cursor values[1]
    // and advance it.
    if (tag != 115) {
      if (tag != 16) {
        byte[] bs = (byte[])node.slots[0];
        int pos = node.values[1];
        node.values[1] = pos + 1;
        return bs[pos];
      } 
      return readByte(
          (Tile)node.slots[1]);
    } 
    // A tag 115 stream moves to the next part once the bytes read in values[2] reach the part size
    // in values[4]: the old stream is closed and part values[0] + 1 is opened.
    if (node.values[2] >= node.values[4]) {
      GameCore.closeStream(node);
      node.values[0] = node.values[0] + 1;
      GameLogic.openPart(node.values[0], node);
    } 
    byte[] bs = (byte[])node.slots[0];
    done: {
      try {
        int read;
        do {
          // Reads one byte into element 0 of the buffer, repeating while read returns 0.
          read = ((InputStream)node.slots[2]).read(bs, 0, 1);
          if (read >= 1)
            break done; 
        } while (read >= 0);
        throw new IOException();
      } catch (Exception exc) {}
    }
    node.values[2] = node.values[2] + 1;
    return bs[0];
  }


  public static void initRegion(int[] is, Tile node) {
    // Prepares the three-entry arrays that addDirtyRect merges into. It copies the first three
    // ints, keeps a rectangle at 0,0 sized by the first two in slots[6], and sets the first int as
    // the merge allowance in values[1].
    node.slots[3] = new short[3];
    node.slots[4] = new short[3];
    node.slots[5] = new short[3];
    node.slots[2] = new short[3];
    node.slots[0] = new int[3];
    node.values[0] = -1;
    node.level = 1;
    int[] copy = new int[3];
    copy[0] = is[0];
    copy[1] = is[1];
    copy[2] = is[2];
    node.slots[1] = copy;
    short[] ss = makeShorts((short)0, (short)0, (short)is[0], (short)is[1]);
    node.slots[6] = ss;
    node.values[1] = is[0];
  }

  public static void setLanguageCode(short h, Tile node) {
    // Non-167 nodes simply store the code in level. Tag 167 accepts only codes among its first
    // five, stores an accepted code in phase, and points the resource cache's values[0] at the
    // matching resource id; a rejected code falls back to 31.
    if (node.tag != 167) {
      node.level = h;
    } else if (indexOfCode(h, node) != -1) {
      node.phase = h;
      // The starting id is both the default and the id for code 7.
      int id = 1507374;
      if (node.phase == 7)
        id = 1507374; 
      if (node.phase == 28)
        id = 1540143; 
      if (node.phase == 29)
        id = 1572912; 
      if (node.phase == 31)
        id = 1605681; 
      if (node.phase == 38)
        id = 1638450; 
      ((Tile)((Tile)GameCore.getRootNode()
          .slots[10])
        .slots[5]).values[0] = id;
    } else {
      node.phase = 31;
    } 
  }

  public static void fillRect(short x, short y, short w, short h, int red, int green, int blue, Tile node) {
    ((Graphics)node.slots[7]).setColor(red, green, blue);
    // Shifts the rectangle by the origin in state and mode, then clips x to the range extra to
    // extra + count and y to kind to kind + extra2. With origin 5, x 0 and width 20 against a left
    // bound of 10, the fill starts at 10 and is 15 wide.
    short left = (short)(x + node.state);
    short top = (short)(y + node.mode);
    short clipLeft = left;
    short clipTop = top;
    int maxRight = node.extra + node.count;
    int right = left + w;
    int maxBottom = node.kind + node.extra2;
    int bottom = top + h;
    if (node.extra > left)
      clipLeft = node.extra; 
    if (node.kind > top)
      clipTop = node.kind; 
    if (maxRight < right)
      right = maxRight; 
    if (maxBottom < bottom)
      bottom = maxBottom; 
    short width = (short)(right - clipLeft);
    short height = (short)(bottom - clipTop);
    setClip((int)clipLeft, (int)clipTop, (int)width, (int)height, node);
    ((Graphics)node.slots[7]).fillRect(clipLeft, clipTop, width, height);
  }


  public static short drawCard(Tile node) {
    // Cards come from the deck in slots[8]. values[0] counts the remaining cards and is lowered
    // before reading, but never below 0, so an empty deck keeps returning card 0.
    Tile deck = (Tile)node.slots[8];
    if (deck.values[0] > 0)
      deck.values[0] = deck.values[0] - 1; 
    short card = ((short[])deck
      .slots[0])[deck.values[0]];
    short result = card;
    Tile option = ((Tile[])((Tile)
        GameCore.getRootNode().slots[10])
        .slots[2])[20];
    // When option 20 is on, its values[2] forces the card as (suit + 1) times 100 plus (rank + 2).
    // For example, 314 gives suit 314 / 100 - 1 = 2 and rank 14 - 2 = 12; values outside ranks 0
    // to 12 or suits 0 to 3 are ignored.
    int forced = option.values[2];
    if (GameCore.isOn(option)) {
      int suit = forced / 100 - 1;
      int rank = forced % 100 - 2;
      if (rank >= 0 && rank <= 12 && suit > -1 && suit < 4)
        result = setLowBits(GameUtils.withRank(card, rank), suit); 
    } 
    // Every drawn card is returned with flag value 3.
    return GameLogic.withFlags(result, 3);
  }

  public static void saveRecord(int index, Tile node) {
    // Picks record index from the first store's slots[0]. Index 0 saves the profile, 1 the root
    // holder's slot 15 and 2 its slot 6; other indexes only rewind the record.
    Tile record = ((Tile[])((Tile[])node
        .slots[0])[0].slots[0])[index];
    GameLogic.seek(0, record);
    if (index == 0) {
      save(record, GameUtils.getProfile());
    } else if (index == 1) {
      save(record, (Tile)((Tile)
          GameCore.getRootNode().slots[10])
          .slots[15]);
    } else if (index == 2) {
      save(record, (Tile)((Tile)
          GameCore.getRootNode().slots[10])
          .slots[6]);
    } 
  }

  public static int getBetTotal(Tile node) {
    // Other tags add countVisible for hands 0 and 1. Tag 7 multiplies the stage 5 or 6 bet by the
    // multiplier, or by 1 when values[0] is 3, and tag 41 returns that bet alone; outside those
    // stages, tags 7 and 41 give 0.
    short tag = node.tag;
    if (tag != 41) {
      if (tag != 7)
        return countVisible(0, node) + countVisible(1, node); 
      int multiplier;
      if (node.values[0] == 3) {
        multiplier = 1;
      } else {
        multiplier = GameUtils.getMultiplier(node);
      } 

      int bet = 0;
      int stage = GameLogic.getStage(node);
      if (stage >= 5 && stage < 7)
        bet = GameUtils.getState(node); 
      return multiplier * bet;
    } 
    int bet = 0;
    int stage = GameLogic.getStage(node);
    if (stage >= 5 && stage < 7)
      bet = 0 + GameUtils.getState(node); 
    return bet;
  }

  public static void startTransition(int value, Tile node) {
    Tile timer = (Tile)node.slots[2];
    GameCore.addTo((Tile)node.slots[1], (Tile)
        GameCore.getRootNode().slots[6]);
    // A value of -1 asks for a fallback: values[1] when the timer's count is negative, 0
    // otherwise.
    if (-1 == value) {
      int negative;
      if (getShiftedCount(timer) < 0) {
        negative = 1; } else {
        negative = 0;
      } 
      int fallback;
      if (negative == 0) {
        fallback = 0; } else {
        fallback = node.values[1];
      } 
      value = fallback;
    } 
    // The timer's values[2] is set only while it is still zero, so the first value given wins
    // until it is cleared.
    if (timer.values[2] == 0)
      timer.values[2] = value; 
    GameCore.startAnimation(timer);
    GameUtils.start(0, 0, timer);
  }

  public static void setTreeState(boolean flag, Tile node) {
    short tag = node.tag;
    // Container tags pass the state to each child, the first in slots[3] and its siblings through
    // slots[0], and then send -122 with 1 or 0 to themselves. The listed leaf tags skip both
    // steps. For either kind, disabling the node that holds focus moves focus to the root first.
    if (tag != 23 && tag != 55 && tag != 154 && tag != 101 && tag != 119 && tag != 148 && tag != 77) {
      if (!flag) {
        Tile root = GameCore.getRootNode();
        if ((Tile)root.slots[4] == node)
          focus(root); 
      } 
      for (Tile child = (Tile)node.slots[3]; child != null; child = (Tile)child.slots[0])
        setTreeState(flag, child); 
      int state;
      if (flag) {
        state = 1;
      } else {
        state = 0;
      } 
      GameCore.sendEvent(node, -122, state, node);
    } else if (!flag) {
      Tile root = GameCore.getRootNode();
      if ((Tile)root.slots[4] == node)
        focus(root); 
    } 
  }

  public static void onEvent(int event, boolean flag, Tile node, Tile parent) {
    if (flag) {
      switch (event) {
        // Event 13 with flag set moves parent onto the stored bounds and shifts its content by the
        // change, so an x of 40 after 30 shifts the content by 10.
        case 13: {
          short[] ss = getBounds(node);
          short x = ss[0];
          short y = ss[1];
          short w = ss[2];
          short h = ss[3];
          short oldX = parent.extra2;
          short oldY = parent.extra;
          setRect(x, y, w, h, parent);
          offset((short)(x - oldX), (short)(y - oldY), parent);
          return;
        }
        default:
          break;
      } 
    } else {
      switch (event) {
        case 13:
          // Without flag, event 13 records parent's current rectangle as the offset that getBounds
          // adds.
          setOffsetRect(parent.extra2, parent.extra, parent.kind, parent.level, node);
          return;
        default:
          break;
      } 
    } 
    // Other events go to GameUtils.handleEvent.
    GameUtils.handleEvent(event, flag, node, parent);
  }

  public static void selectItem(int index, boolean flag, boolean flag2, boolean flag3, Tile node) {
    int old = node.values[2];
    node.values[2] = index;
    // The old child loses focus only when it was a valid index different from the new one.
    if (old >= 0 && old != index && old < node.values[1])
      setFocusState(false, false, ((Tile[])node
            .slots[4])[old]);
    Tile child = ((Tile[])node
        .slots[4])[index];
    GameUtils.scrollTo(child, false, (Tile)node
        .slots[7]);
    GameLogic.setFocus(true, flag2, flag3, child);
    updateArrows(node);
    if (flag)
      focus(child); 
    // values[3] ends equal to the new selection.
    node.values[3] = node.values[2];
  }


  public static boolean onCommand(int command, int index, Tile node) {
    boolean handled = true;
    Tile root = GameCore.getRootNode();
    switch (command) {
      case 0:
        // Command 0 with an index below 5 sets the language to entry index of the code list in the
        // root holder's slot 9 and then sends key -67 through handleKey; any other command returns
        // false.
        if (index < 5) {
          setLanguageCode(((short[])((Tile)((Tile)root
                  .slots[10])
                .slots[9]).slots[0])[index], 
              
              GameLogic.getSettings());
          handleKey(-67, node);
        } 
        break;

      default:
        handled = false;
        break;
    } 
    return handled;
  }

  public static void release(Tile node) {
    short tag = node.tag;
    // Tag 59 clears its source and index, and stops only if slots[2] is set. Tag 169 stops and
    // clears its two slots[4] entries and slots[5]; other tags clear source and index.
    if (tag != 59) {
      if (tag != 169) {
        node.slots[0] = null;
        node.values[0] = -1;
        return;
      } 
      stop(node);
      for (int i = 0; i < 2; i++)
        ((Tile[])node.slots[4])[i] = null; 
      node.slots[5] = null;
      return;
    } 
    node.slots[0] = null;
    node.values[0] = -1;
    if ((Tile)node.slots[2] != null)
      stop(node); 
    node.slots[2] = null;
  }

  public static void dispose(Tile node) {
    // Clears the animations first, then closes slots[6], releases both animators in slots[10],
    // returns the frame image to the resource cache, and runs GameLogic.dispose last.
    GameCore.clearAnimations(node);
    if ((Tile)node.slots[6] != null)
      GameUtils.close((Tile)node
          .slots[6]); 
    for (int i = 1; i >= 0; i--) {
      if (((Tile[])node
          .slots[10])[i] != null) {
        release(((Tile[])node
              .slots[10])[i]);
        ((Tile[])node
          .slots[10])[i] = null;
      } 
    } 
    if ((Tile)node.slots[8] != null) {
      GameLogic.release((Tile)node.slots[8], getResourceCache());
      node.slots[8] = null;
    } 
    GameLogic.dispose(node);
  }


  public static void collectElements(Tile node, Tile[] targets) {
    Tile elements = (Tile)node.slots[0];
    // Elements 0 and 1 go to targets 4 and 5, elements 2 and 3 to targets 2 and 3, elements 4 and
    // 5 to targets 6 and 7, and element 6 to target 0. Target 1 is left unchanged, so targets
    // needs eight entries.
    for (int i = 0; i < 2; i++) {
      targets[4 + i] = (Tile)GameCore.getElement(0 + i, elements);
      targets[2 + i] = (Tile)GameCore.getElement(2 + i, elements);
      targets[6 + i] = (Tile)GameCore.getElement(4 + i, elements);
    } 
    targets[0] = (Tile)GameCore.getElement(6, elements);
  }

  // Splits an amount into chip counts: ones/fives per decimal digit, and 50000 chips at index 9.
  public static void toChips(int amount, int[] chips) {
    // All counts start at zero. For 73, the ones digit 3 adds 3 at index 0, and the tens digit 7
    // adds one five at index 3 and 2 at index 2. Amounts of 50000 or more fill index 9 first, so a
    // five never lands there.
    for (int i = 0; i < chips.length; i++)
      chips[i] = 0; 
    int big = 50000;
    for (; amount >= big; amount -= big)
      chips[9]++; 
    int digit = 0;
    while (amount > 0) {
      int rest = amount / 10;
      int value = amount - rest * 10;
      if (value >= 5) {
        chips[digit * 2 + 1]++;
        value -= 5;
      } 
      if (value > 0)
        chips[digit * 2] += value; 
      amount = rest;
      digit++;
    } 
  }

  public static void stop(Tile node) {
    // Tag 59 delegates to GameUtils.stop with -1. Tag 140 sets level 0 and, when it has data,
    // stops the channel for that data's type on GameCore.soundPlayer. Tag 169 zeroes values[2] and
    // removes itself; other tags zero values[2] and set level 1.
    short tag = node.tag;
    if (tag != 59) {
      if (tag != 140) {
        if (tag != 169) {
          node.values[2] = 0;
          node.level = 1;
          return;
        } 
        node.values[2] = 0;
        GameCore.remove(node);
        return;
      } 
      node.level = 0;
      if ((Tile)node.slots[0] == null)
        return; 
      Tile player = GameCore.soundPlayer;
      GameUtils.stopChannel(GameLogic.getType((Tile)node.slots[0]), player);
      return;
    } 
    GameUtils.stop(-1, node);
  }

  public static void initDialog(Tile node) {
    Tile list = (Tile)node.slots[2];
    // Keeps element 0 in slots[5] and element 6 in slots[9], and hides slots[4]. It also sets the
    // list's values[1] to 3, the value that handleKey cases 121 and 170 require.
    Tile title = (Tile)GameCore.getElement(0, list);
    node.slots[5] = title;
    list.values[1] = 3;
    GameCore.hide((Tile)node.slots[4]);
    Tile text = (Tile)GameCore.getElement(6, (Tile)node.slots[2]);

    node.slots[9] = text;
  }

  public static boolean isWin(Tile node) {
    // Other tags win when the round is finished, the slots[7] hands are a single two-card 21 and
    // slots[6] is not. Tags 7 and 41 win when finished and isSolid holds.
    short tag = node.tag;
    if (tag != 41) {
      if (tag != 7) {
        if (GameCore.isFinished(node) && 
          isActive((Tile)node.slots[7]) && !isActive((Tile)node.slots[6]))
          return true; 
        return false;
      } 
      if (GameCore.isFinished(node) && isSolid(node))
        return true; 
      return false;
    } 
    if (GameCore.isFinished(node) && isSolid(node))
      return true; 
    return false;
  }

  public static void offset(short dx, short dy, Tile node) {
    short tag = node.tag;
    // Tags 4 and 94 move their drawing origin in state and mode, which fillRect adds. Other tags
    // move their scroll position in mode and flags[0] and are invalidated.
    if (tag != 4 && tag != 94) {
      node.mode += dx;
      node.flags[0] = (short)(node.flags[0] + dy);
      GameCore.invalidate(node);
    } else {
      node.state += dx;
      node.mode += dy;
    } 
  }

  public static void attachChild(Tile node, Tile target) {
    // Same steps as attachNode, but it clears index flag 41 instead and treats target as the
    // parent.
    GameUtils.setIndexFlag(41, false, (Tile)((Tile)
        GameCore.getRootNode().slots[10])
        .slots[10]);
    Tile created = new Tile(target, (Tile)target.slots[6], node, 92);
    target.slots[8] = created;
    GameLogic.showPopup(created);
  }

  public static void setColor(short[] ss, Tile node) {
    ((short[])node.slots[4])[0] = (short)ss[0];
    ((short[])node.slots[4])[1] = (short)ss[1];
    ((short[])node.slots[4])[2] = (short)ss[2];
    GameCore.invalidate(node);
  }

  public static void updateQuantity(Tile node) {
    int amount = GameUtils.getState((Tile)node
        .slots[13]);
    Tile label = (Tile)node.slots[16];
    GameUtils.setShortData(new Tile(amount, 171), label);
    boolean z;
    // The minus button is disabled at 1 or less, and the plus button at the getPriority limit or
    // more; an amount of 1 with a limit of 1 disables both.
    if (amount <= 1) {
      z = true;
    } else {
      z = false;
    } 
    boolean z1;
    if (amount >= getPriority((Tile)node
        .slots[13])) {
      z1 = true;
    } else {
      z1 = false;
    } 
    setButtons(z, z1, node);
  }

  public static boolean canOpen(int id, Tile node) {
    short tag = node.tag;
    // Only the listed screen tags check anything, and only for id 1, which needs the store's first
    // entry to be available; every other case returns true.
    if (tag != 176 && tag != 166 && tag != 62 && tag != 165 && tag != 172) {
      if (tag != 27)
        return true; 
      return true;
    } 
    boolean available;
    if (id == 1) {
      available = GameCore.isAvailable(1, ((Tile[])getStore()
            .slots[0])[0]);
    } else {
      available = true;
    } 
    return available;
  }
}
