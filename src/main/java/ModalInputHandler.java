/**
 * Handles input for one of four layouts, chosen by the mode given at construction: 0, 1, 2, and
 * any other value. Modes 0, 1 and the others cast owner to Chart, CompactSession and
 * BlackjackPlayer; mode 2 uses only the shared Slider calls. The lifecycle runs allocate (resolve
 * nodes from the list page), then createHandler (controller in slots[5]), then loadMeta (bind
 * defaults, fill slotArray from primaryNode's context), then prepare and reset. Keys flow through
 * matches to owner.applyCommand, then handleCommandKey, then base matches. tryAlt feeds
 * handleNumericKey, and handleEvent feeds handleMoveCommand and the base handler. onTick and
 * prepare share owner.locked so that owner.offset() is added to the track value once and later
 * removed once.
 */
public final class ModalInputHandler extends ScriptNode {
   public ScriptNode secondaryNode;
   /**
    * Shared with onTick and releaseOwnedNodes through its locked flag, indexPage track and
    * offset().
    */
   public Slider owner;
   public ScriptNode primaryNode;
   public ScriptNode pendingNode;
   public StageActor activeEditor;
   /**
    * Null in modes 0 and 2. It has 3 entries in mode 1 and 12 in every other mode, and loadMeta
    * fills it.
    */
   public ByteBlock[] slotArray;
   public byte mode;
   public ScriptNode trailingNode;
   public int index;
   public ScriptNode leadingNode;

   public ModalInputHandler(int x, int y, Slider owner, int mode) {
      super(30);
      this.mode = (byte)mode;
      // Every branch sets up the cursor the same way. The branches differ only in the size of
      // slotArray they create.
      switch(mode) {
      case 0:
         ByteLayoutEngine.initCursor(x, y, owner, this);
         break;
      case 1:
         ByteLayoutEngine.initCursor(x, y, owner, this);
         this.slotArray = null;
         this.slotArray = new ByteBlock[3];
         break;
      case 2:
         ByteLayoutEngine.initCursor(x, y, owner, this);
         break;
      default:
         ByteLayoutEngine.initCursor(x, y, owner, this);
         this.slotArray = null;
         this.slotArray = new ByteBlock[12];
      }
   }

   public boolean matches(int key) {
      switch(this.mode) {
      case 0: {
         boolean handled = ByteLayoutEngine.dispatchKey(key, this);
         // In mode 0, keys 56, 65, 64 and 73 that dispatchKey leaves unconsumed close any open
         // editor before the Chart owner applies them.
         if(!handled && (key == 56 || key == 65 || key == 64 || key == 73)) {
            if(this.activeEditor != null) {
               this.activeEditor.reset();
               this.activeEditor = null;
            }

            ((Chart)this.owner).applyCommand(key);
            ByteLayoutEngine.initNode(this);
            handled = true;
         }

         // Keys still unhandled fall to the handling shared by all modes.
         if(handled || this.handleCommandKey(key)) {
            return true;
         }

         return false;
      }
      case 1: {
         boolean handled = ByteLayoutEngine.dispatchKey(key, this);
         // Mode 1 claims keys 45, 46, 47, 48, 64, 65 and 73 for the CompactSession owner.
         if(!handled && (key == 45 || key == 48 || key == 46 || key == 47 || key == 65 || key == 64 || key == 73)) {
            if(this.activeEditor != null) {
               this.activeEditor.reset();
               this.activeEditor = null;
            }

            ((CompactSession)this.owner).applyCommand(key);
            ByteLayoutEngine.initNode(this);
            handled = true;
         }

         if(handled || this.handleCommandKey(key)) {
            return true;
         }

         return false;
      }
      // Mode 2 skips dispatchKey and the owner-specific keys and goes straight to the shared keys.
      case 2:
         return this.handleCommandKey(key);
      default: {
         boolean handled = ByteLayoutEngine.dispatchKey(key, this);
         // Other modes claim keys 13 to 19, 20, 21, 64, 65 and 73. Key 73 is also in
         // handleCommandKey, but in modes 0, 1 and these modes it is taken earlier, so that path
         // sees it only in mode 2.
         if(!handled && (key >= 13 && key <= 19 || key == 65 || key == 64 || key == 73 || key == 21 || key == 20)) {
            if(this.activeEditor != null) {
               this.activeEditor.reset();
               this.activeEditor = null;
            }

            ((BlackjackPlayer)this.owner).applyCommand(key);
            ByteLayoutEngine.initNode(this);
            handled = true;
         }

         if(handled || this.handleCommandKey(key)) {
            return true;
         }

         return false;
      }
      }
   }

   /**
    * Each branch calls bindDefaults first, so the controller in slots[5] is loaded before
    * slotArray is read.
    */
   public void loadMeta() {
      switch(this.mode) {
      case 1: {
         this.bindDefaults();
         // primaryNode is set by allocate, so allocate has to run before loadMeta in modes 1 and
         // 3.
         Context v = (Context)this.primaryNode.slots[1];

         // Indices 0 to 2 receive entries 31 to 33.
         for(int i = 0; i < 3; ++i) {
            this.slotArray[i] = (ByteBlock)ByteLayoutEngine.readFrom(31 + i, v);
         }
         break;
      }
      // Modes 0 and 2, and any mode other than 1 or 3, only bind defaults.
      case 2:
      default:
         this.bindDefaults();
         break;
      case 3: {
         this.bindDefaults();
         Context v = (Context)this.primaryNode.slots[1];

         // Indices 0 to 11 receive entries 30 to 41, matching the 12-entry array.
         for(int i = 0; i < 12; ++i) {
            this.slotArray[i] = (ByteBlock)ByteLayoutEngine.readFrom(30 + i, v);
         }
      }
      }

   }

   /**
    * The controller stored in slots[5] is what bindDefaults loads, releaseOwnedNodes prepares and
    * releaseNodes resets. It receives nodes set by allocate, so allocate must run first.
    */
   public void createHandler() {
      switch(this.mode) {
      case 0:
         this.slots[5] = new ChartController((Chart)this.owner, (Context)this.slots[3], this.leadingNode, this.primaryNode);
         break;
      case 1:
         this.slots[5] = new CompactController((CompactSession)this.owner, (Context)this.slots[3], this.primaryNode);
         break;
      case 2:
         super.createHandler();
         break;
      default:
         this.slots[5] = new PlayerController((BlackjackPlayer)this.owner, (Context)this.slots[3], this.primaryNode, this.secondaryNode, this.leadingNode);
      }
   }

   /**
    * Runs in this order: base loadMeta, then the controller's loadMeta, then pendingNode read as
    * entry 6 of the slots[3] context.
    */
   private void bindDefaults() {
      super.loadMeta();
      ((ScriptNode)this.slots[5]).loadMeta();
      this.pendingNode = (ScriptNode)ByteLayoutEngine.readFrom(6, (Context)this.slots[3]);
   }

   /**
    * Reached through prepare. It undoes onTick's lock: for example, a track value of 13 with
    * offset 3 goes back to 10 and locked turns false, provided the offset has not changed in
    * between.
    */
   private void releaseOwnedNodes() {
      super.prepare();
      ByteLayoutEngine.updateBoth(false, ((ScriptNode[])this.slots[4])[0]);
      Slider owner = this.owner;
      if(owner.locked) {
         ScriptNode track = owner.indexPage.node;
         ByteLayoutEngine.setIntArray1(1, ByteLayoutEngine.getIntArray1(1, track) - owner.offset(), track);
         owner.locked = false;
      }

      ((ScriptNode)this.slots[5]).prepare();
      // The owner is notified only after the controller has been prepared.
      this.owner.fireUpdate();
      ByteLayoutEngine.initNode(this);
   }

   private boolean delegateKey(int key) {
      return super.tryHandle(key)?true:false;
   }

   /**
    * Mode 0 resolves leading, primary and trailing nodes from the list page. Only trailingNode is
    * parented under slots[8] of the root screen.
    */
   private void initPrimaryNodes() {
      super.allocate();
      this.leadingNode = ByteLayoutEngine.resolveNode(1507374, (short)11, 0, ByteLayoutEngine.getListPage());
      this.primaryNode = ByteLayoutEngine.resolveNode(524304, (short)11, 0, ByteLayoutEngine.getListPage());
      this.trailingNode = ByteLayoutEngine.resolveNode(393228, (short)11, 0, ByteLayoutEngine.getListPage());
      ScriptNode laa = (ScriptNode)ByteLayoutEngine.getRootScreen().screen.slots[8];
      ByteLayoutEngine.setParent2(this.trailingNode, laa);
   }

   /**
    * The wide layout for the other modes resolves four nodes, including secondaryNode, which only
    * these modes use.
    */
   private void initWideNodes() {
      super.allocate();
      this.primaryNode = ByteLayoutEngine.resolveNode(1376298, (short)11, 0, ByteLayoutEngine.getListPage());
      this.secondaryNode = ByteLayoutEngine.resolveNode(524304, (short)11, 0, ByteLayoutEngine.getListPage());
      this.leadingNode = ByteLayoutEngine.resolveNode(491535, (short)11, 0, ByteLayoutEngine.getListPage());
      this.trailingNode = ByteLayoutEngine.resolveNode(327690, (short)11, 0, ByteLayoutEngine.getListPage());
      ScriptNode laa = (ScriptNode)ByteLayoutEngine.getRootScreen().screen.slots[8];
      ByteLayoutEngine.setParent2(this.trailingNode, laa);
   }

   /**
    * Mode 1 resolves only the primary and trailing nodes.
    */
   private void initCompactNodes() {
      super.allocate();
      this.primaryNode = ByteLayoutEngine.resolveNode(1441836, (short)11, 0, ByteLayoutEngine.getListPage());
      this.trailingNode = ByteLayoutEngine.resolveNode(360459, (short)11, 0, ByteLayoutEngine.getListPage());
      ScriptNode laa = (ScriptNode)ByteLayoutEngine.getRootScreen().screen.slots[8];
      ByteLayoutEngine.setParent2(this.trailingNode, laa);
   }

   /**
    * Teardown shared by every mode: it detaches the focus page, returns trailingNode to the list
    * page, closes any editor, resets the controller and then resets the base. reset then releases
    * the nodes specific to each mode.
    */
   private void releaseNodes() {
      ScriptNode laa = ByteLayoutEngine.getFocusPage();
      ByteLayoutEngine.releaseChildAgain(laa);
      ByteLayoutEngine.releaseChild(laa);
      ByteLayoutEngine.setParent2((ScriptNode)null, laa);
      if(this.trailingNode != null) {
         ByteLayoutEngine.fillRange(this.trailingNode, ByteLayoutEngine.getListPage());
         this.trailingNode = null;
      }

      this.pendingNode = null;
      if(this.activeEditor != null) {
         this.activeEditor.reset();
         this.activeEditor = null;
      }

      ScriptNode handle = (ScriptNode)this.slots[5];
      // The null check covers a controller that createHandler never stored.
      if(handle != null) {
         ((ScriptNode)this.slots[5]).reset();
      }

      super.reset();
   }

   /**
    * Requires both the base and trailingNode to be playing. isPlaying adds each mode's own nodes
    * on top of this.
    */
   private boolean hasReadyChildren() {
      if(super.isPlaying() && this.trailingNode != null && this.trailingNode.isPlaying()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Keys 66 to 73 are handled the same way in every mode and go through the Slider owner without
    * a cast.
    */
   private boolean handleCommandKey(int key) {
      boolean handled = false;
      if(key == 66 || key == 67 || key == 70 || key == 71 || key == 69 || key == 68 || key == 72 || key == 73) {
         if(this.activeEditor != null) {
            this.activeEditor.reset();
            this.activeEditor = null;
         }

         // Only key 68 saves header slots 2 and 1 and syncs the record store before the owner
         // acts.
         if(key == 68) {
            ScriptNode header = ByteLayoutEngine.getHeaderPage();
            ByteLayoutEngine.saveSlot(2, header);
            ByteLayoutEngine.saveSlot(1, header);
            ByteLayoutEngine.syncRecordStore(1, ((ScriptNode[])header.slots[0])[0]);
         }

         this.owner.applyCommand(key);
         ByteLayoutEngine.initNode(this);
         handled = true;
      }

      // Keys outside the shared set go to the base matches.
      if(handled || super.matches(key)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Key 1 returns the record-store sync result for the header's first node. Any other key goes to
    * the base isAccepted.
    */
   private boolean handleSpecialKey(int key) {
      if(key == 1) {
         ScriptNode src = ((ScriptNode[])ByteLayoutEngine.getHeaderPage().slots[0])[0];
         return ByteLayoutEngine.syncRecordStore(1, src);
      } else {
         return super.isAccepted(key);
      }
   }

   /**
    * The owner gets the first try. The node is initialized only when the owner accepts, and
    * otherwise the base adjustTime decides.
    */
   private boolean handlePairKey(int key, int value) {
      boolean handled = this.owner.adjustTime(key, value);
      if(handled) {
         ByteLayoutEngine.initNode(this);
      }

      if(handled || super.adjustTime(key, value)) {
         return true;
      } else {
         return false;
      }
   }

   private boolean handleNumericKey(int command) {
      boolean handled = false;
      // Commands 3 and 4 sync with -1 and +1 only while entry 17 of the root screen's rule tables
      // reports finished.
      if(ByteLayoutEngine.isFinished(((RuleTable[])ByteLayoutEngine.getRootScreen().screen.slots[9])[17])) {
         if(command == 3) {
            handled = ByteLayoutEngine.syncRecordStore(-1, this);
         } else if(command == 4) {
            handled = ByteLayoutEngine.syncRecordStore(1, this);
         }
      }

      // Because && binds tighter than ||, the editor is consulted only when the sync did not
      // handle the command and an editor exists.
      boolean flag = handled || this.activeEditor != null && this.activeEditor.tryAlt(command);
      if(flag) {
         ByteLayoutEngine.initNode(this);
      }

      if(flag || super.tryAlt(command)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Only tick 1 acts. The !locked guard keeps repeated pending ticks from adding the offset
    * again; for example, track 10 with offset 3 becomes 13 once.
    */
   public void onTick(int tick) {
      if(tick == 1) {
         Slider owner = this.owner;
         if(owner.isPending() && !owner.locked) {
            owner.locked = true;
            ScriptNode track = owner.indexPage.node;
            ByteLayoutEngine.setIntArray1(1, ByteLayoutEngine.getIntArray1(1, track) + owner.offset(), track);
         }

         // Header slots 2 and 1 are saved on every tick 1, whether or not the lock was taken.
         ScriptNode header = ByteLayoutEngine.getHeaderPage();
         ByteLayoutEngine.saveSlot(2, header);
         ByteLayoutEngine.saveSlot(1, header);
      }

   }

   public boolean tryHandle(int key) {
      return this.delegateKey(key);
   }

   /**
    * Mode 2 allocates only base resources, so it has no primary or trailing nodes.
    */
   public void allocate() {
      switch(this.mode) {
      case 0:
         this.initPrimaryNodes();
         break;
      case 1:
         this.initCompactNodes();
         break;
      case 2:
         super.allocate();
         break;
      default:
         this.initWideNodes();
      }
   }

   public void prepare() {
      this.releaseOwnedNodes();
   }

   public boolean isAccepted(int key) {
      return this.handleSpecialKey(key);
   }

   public boolean adjustTime(int key, int value) {
      return this.handlePairKey(key, value);
   }

   public boolean tryAlt(int key) {
      switch(this.mode) {
      case 0: {
         boolean handled = false;
         // While the Chart owner's stage is 8, keys 8 to 12 select indices 0 to 4; for example,
         // key 10 selects index 2.
         if(((Chart)this.owner).stage == 8 && key >= 8 && key <= 12) {
            ((Chart)this.owner).selectIndex(key - 8);
            ByteLayoutEngine.initNode(this);
            handled = true;
         } else if(key == 17) {
            this.matches(58);
            handled = true;
         }

         if(handled || this.handleNumericKey(key)) {
            return true;
         }

         return false;
      }
      case 1: {
         boolean handled = false;
         // In mode 1, key 17 is replayed as key 49.
         if(key == 17) {
            this.matches(49);
            handled = true;
         }

         if(handled || this.handleNumericKey(key)) {
            return true;
         }

         return false;
      }
      case 2:
         return this.handleNumericKey(key);
      default: {
         boolean handled = false;
         // In the other modes, key 17 is replayed as key 24.
         if(key == 17) {
            this.matches(24);
            handled = true;
         }

         if(handled || this.handleNumericKey(key)) {
            return true;
         }

         return false;
      }
      }
   }

   /**
    * Command 5 saves slot arg in every mode. Mode 1 also hides item 23 on the root screen when arg
    * is 6 and the owner is active. Command 1 clears the owner's offset.
    */
   private boolean handleMoveCommand(ScriptNode source, int command, int arg) {
      boolean handled = false;
      if(5 == command) {
         if(this.mode != 1) {
            ByteLayoutEngine.saveSlot(arg, this);
         } else {
            ByteLayoutEngine.saveSlot(arg, this);
            if(arg == 6 && this.owner.isActive()) {
               ScriptNode root = (ScriptNode)ByteLayoutEngine.getRootScreen().screen.slots[8];
               ByteLayoutEngine.showItem(23, false, root);
            }
         }

         handled = true;
      } else if(1 == command) {
         this.owner.clearOffset();
         ByteLayoutEngine.initNode(this);
         handled = true;
      }

      if(handled || super.handleEvent(source, command, arg)) {
         return true;
      } else {
         return false;
      }
   }

   public boolean handleEvent(ScriptNode source, int command, int arg) {
      switch(this.mode) {
      case 0: {
         boolean handled = false;
         Chart view = (Chart)this.owner;
         // In mode 0, command 9 reads an int for arg 0 and a byte for arg 2 or 8. Any arg,
         // including others, still lays out the widget.
         if(9 == command) {
            if(arg == 0) {
               ByteLayoutEngine.readInt(this);
            } else if(arg == 2 || arg == 8) {
               ByteLayoutEngine.readByte(this);
            }

            ByteLayoutEngine.layoutWidget(this);
            handled = true;
         } else if(2 == command) {
            view.clearOffset();
            ByteLayoutEngine.initNode(this);
            handled = true;
         }

         if(handled || this.handleMoveCommand(source, command, arg)) {
            return true;
         }

         return false;
      }
      case 1: {
         boolean handled = false;
         if(8 == command) {
            if(arg == 0) {
               // Arg 0 opens an editor built with 10 and 7 and creates its sub-element.
               this.activeEditor = new StageActor(this, this.owner, 10, 7);
               this.activeEditor.createSub();
            } else if(arg == 1) {
               ByteLayoutEngine.readInt(this);
            } else if(arg == 2) {
               ByteLayoutEngine.readByte(this);
            }

            ByteLayoutEngine.layoutWidget(this);
            handled = true;
         }

         if(handled || this.handleMoveCommand(source, command, arg)) {
            return true;
         }

         return false;
      }
      case 2:
         return this.handleMoveCommand(source, command, arg);
      default: {
         boolean handled = false;
         BlackjackPlayer ownerPlayer;
         int first;
         if(6 == command) {
            if(arg == 0) {
               ByteLayoutEngine.readInt(this);
            } else if(arg == 2) {
               // Arg 2 starts task 12 with slotArray entries 11 and 8.
               ByteLayoutEngine.startTask(12, this.slotArray[11], this.slotArray[8], this);
            } else if(arg == 1 || arg == 15) {
               // Args 1 and 15 rebuild owner.counts as a packed list of offered actions. All four
               // leading entries are zeroed so that unused entries read 0, and defaultAction is
               // reused as the write index.
               ownerPlayer = (BlackjackPlayer)this.owner;

               int defaultAction;
               for(defaultAction = 0; defaultAction < 4; ++defaultAction) {
                  ownerPlayer.counts[defaultAction] = 0;
               }

               defaultAction = 0;
               first = ownerPlayer.state3;
               // State 1 always offers exactly 13 and 65.
               if(first == 1) {
                  ownerPlayer.counts[0] = 13;
                  ownerPlayer.counts[1] = 65;
               } else if(first == 15) {
                  if(ByteLayoutEngine.canDouble(ownerPlayer)) {
                     ownerPlayer.counts[defaultAction] = 15;
                     ++defaultAction;
                  }

                  ownerPlayer.counts[defaultAction] = 19;
                  ++defaultAction;
                  if(ownerPlayer.getDuration() >= ownerPlayer.getPosition()) {
                     ScriptNode second = ownerPlayer.playerHand;
                     // The current entry is picked by short entry 0 of playerHand, and 14 is added
                     // only when its tag is 2.
                     if(ByteLayoutEngine.readTag(((ScriptNode[])second.slots[1])[(byte)ByteLayoutEngine.getShortEntry(0, second)]) == 2) {
                        ownerPlayer.counts[defaultAction] = 14;
                        ++defaultAction;
                     }
                  }

                  if(ownerPlayer.getDuration() >= ownerPlayer.getPosition()) {
                     ScriptNode second = ownerPlayer.playerHand;
                     // 18 needs the hand's short entry 1 below 2 and the current entry's short
                     // entry 1 equal to 2, with its first two values mapping equal.
                     if((byte)ByteLayoutEngine.getShortEntry(1, second) < 2) {
                        ScriptNode cur = ((ScriptNode[])second.slots[1])[(byte)ByteLayoutEngine.getShortEntry(0, second)];
                        if((byte)ByteLayoutEngine.getShortEntry(1, cur) == 2) {
                           // bits 2..5 of each entry hold the rank; compare the mapped values of the first two
                           int c1 = (((short[])cur.slots[1])[0] & 60) >> 2;
                           int c1Value;
                           // Ranks 0 to 8 map to 2 to 10, ranks 9 to 11 map to 10, and ranks 12
                           // and up map to 1. For example, an entry of 40 gives (40 & 60) >> 2 =
                           // 10, which maps to 10.
                           if(c1 < 9) {
                              c1Value = c1 + 2;
                           } else if(c1 < 12) {
                              c1Value = 10;
                           } else {
                              c1Value = 1;
                           }

                           int c2 = (((short[])cur.slots[1])[1] & 60) >> 2;
                           int c2Value;
                           if(c2 < 9) {
                              c2Value = c2 + 2;
                           } else if(c2 < 12) {
                              c2Value = 10;
                           } else {
                              c2Value = 1;
                           }

                           // 18 is the last action that can be added, so the index is not advanced
                           // after it.
                           if(c1Value == c2Value) {
                              ownerPlayer.counts[defaultAction] = 18;
                           }
                        }
                     }
                  }
               }

               ByteLayoutEngine.readByte(this);
            } else if(arg == 11) {
               // Arg 11 gives insertByte a copy of slotArray[9], byte 37 and the owner's
               // halfCount, then opens an editor with the result and values 16, 17 and 1.
               ByteBlock defaultAction = ByteLayoutEngine.insertByte(new ByteBlock(this.slotArray[9]), (byte)37, ByteLayoutEngine.halfCount((BlackjackPlayer)this.owner));
               this.activeEditor = new StageActor(this, this.owner, 11, defaultAction, (short)16, (short)17, 1);
               this.activeEditor.createSub();
            } else if(arg == 13) {
               // Arg 13 does the same with a copy of slotArray[10] and starts task 9 with
               // slotArray[11].
               ByteBlock defaultAction = ByteLayoutEngine.insertByte(new ByteBlock(this.slotArray[10]), (byte)37, ByteLayoutEngine.halfCount((BlackjackPlayer)this.owner));
               ByteLayoutEngine.startTask(9, this.slotArray[11], defaultAction, this);
            }

            // Every arg of command 6 ends with a layout and counts as handled.
            ByteLayoutEngine.layoutWidget(this);
            handled = true;
         } else if(1 == command) {
            ownerPlayer = (BlackjackPlayer)this.owner;
            // Command 1 clears the offset here only in phase 5 with state3 not 15 or 26 and arg 0.
            // Otherwise handleMoveCommand's own command-1 branch clears it.
            if(ownerPlayer.phase == 5) {
               first = ownerPlayer.state3;
               if(first != 15 && first != 26 && arg == 0) {
                  ownerPlayer.clearOffset();
                  ByteLayoutEngine.initNode(this);
                  handled = true;
               }
            }
         }

         if(handled || this.handleMoveCommand(source, command, arg)) {
            return true;
         }

         return false;
      }
      }
   }

   /**
    * Each mode runs releaseNodes first and then returns to the list page the nodes that its
    * allocate resolved.
    */
   public void reset() {
      switch(this.mode) {
      case 0:
         this.releaseNodes();
         if(this.leadingNode != null) {
            ByteLayoutEngine.fillRange(this.leadingNode, ByteLayoutEngine.getListPage());
            this.leadingNode = null;
         }

         if(this.primaryNode != null) {
            ByteLayoutEngine.fillRange(this.primaryNode, ByteLayoutEngine.getListPage());
            this.primaryNode = null;
         }
         break;
      case 1:
         this.releaseNodes();

         // Clears the 3 entries that loadMeta filled in mode 1.
         for(int i = 0; i < this.slotArray.length; ++i) {
            this.slotArray[i] = null;
         }

         if(this.primaryNode != null) {
            ByteLayoutEngine.fillRange(this.primaryNode, ByteLayoutEngine.getListPage());
            this.primaryNode = null;
         }
         break;
      case 2:
         this.releaseNodes();
         break;
      default:
         this.releaseNodes();

         // Clears the slotArray entries in the other modes.
         for(int i = 0; i < this.slotArray.length; ++i) {
            this.slotArray[i] = null;
         }

         if(this.primaryNode != null) {
            ByteLayoutEngine.fillRange(this.primaryNode, ByteLayoutEngine.getListPage());
            this.primaryNode = null;
         }

         if(this.secondaryNode != null) {
            ByteLayoutEngine.fillRange(this.secondaryNode, ByteLayoutEngine.getListPage());
            this.secondaryNode = null;
         }

         if(this.leadingNode != null) {
            ByteLayoutEngine.fillRange(this.leadingNode, ByteLayoutEngine.getListPage());
            this.leadingNode = null;
         }
      }

   }

   /**
    * Returns true only when hasReadyChildren holds and every node the mode allocated is non-null
    * and playing.
    */
   public boolean isPlaying() {
      switch(this.mode) {
      case 0:
         if(this.hasReadyChildren() && this.leadingNode != null && this.leadingNode.isPlaying() && this.primaryNode != null && this.primaryNode.isPlaying()) {
            return true;
         } else {
            return false;
         }
      case 1:
         if(this.hasReadyChildren() && this.primaryNode != null && this.primaryNode.isPlaying()) {
            return true;
         } else {
            return false;
         }
      case 2:
         return this.hasReadyChildren()?true:false;
      default:
         if(this.hasReadyChildren() && this.primaryNode != null && this.primaryNode.isPlaying() && this.secondaryNode != null && this.secondaryNode.isPlaying() && this.leadingNode != null && this.leadingNode.isPlaying()) {
            return true;
         } else {
            return false;
         }
      }
   }
}
