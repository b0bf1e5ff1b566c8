/**
 * Keeps a left and a right range node in step with the session that subclasses return from
 * getCurrentSession. loadMeta reads templates 3, 4 and 5 from the view, builds the left, right and
 * mid nodes, and groups the left and right slot-1 filters under a TimedGroup that routeNode
 * drives. loadMeta must therefore run before updateSelection or prepare, because both use these
 * nodes. updateSelection writes the session's duration and offset into the nodes and restarts
 * routeNode only when a shown value differs. reset pauses and releases routeNode before dropping
 * the other nodes.
 */
public abstract class AbstractPlacementState extends ScriptNode {
   public Context view;
   public ScriptNode routeNode;
   public ScriptNode leftNode;
   public ScriptNode rightNode;
   public ScriptNode midNode;

   public void reset() {
      if(this.routeNode != null) {
         this.routeNode.pause();
         ByteLayoutEngine.releaseNode(this.routeNode);
         this.routeNode = null;
      }

      this.midNode = null;
      this.leftNode = null;
      this.rightNode = null;
      super.reset();
   }

   public abstract void applyTemplate(ListBox template);

   public void loadMeta() {
      super.loadMeta();
      ScriptNode leftNodeTemplate = (ScriptNode)ByteLayoutEngine.readFrom(3, this.view);
      ScriptNode rightNodeTemplate = (ScriptNode)ByteLayoutEngine.readFrom(4, this.view);
      this.midNode = (ScriptNode)ByteLayoutEngine.readFrom(5, this.view);
      this.leftNode = new ScriptNode(leftNodeTemplate, 1);
      this.rightNode = new ScriptNode(rightNodeTemplate, 2, this.midNode);
      TimedGroup scr = new TimedGroup();
      scr.attachChild((SampleFilter)this.leftNode.slots[1]);
      scr.attachChild((SampleFilter)this.rightNode.slots[1]);
      this.routeNode = new ScriptNode(scr);
      // Runs only after rightNode is built from the same template, so midNode is positioned
      // against that template.
      ByteLayoutEngine.adjustPosition(this.midNode, rightNodeTemplate);
   }

   public boolean handleEvent(ScriptNode source, int command, int arg) {
      if(super.handleEvent(source, command, arg)) {
         return true;
      } else {
         return false;
      }
   }

   public AbstractPlacementState(Context view) {
      super(100);
      this.view = view;
   }

   public void updateSelection() {
      Slider board = this.getCurrentSession();
      int phase = board.phase;
      if(phase == 0) {
         this.handleEvent((ScriptNode)null, 1, 0);
      }

      Slider current = this.getCurrentSession();
      int left = current.getDuration();
      int right = current.offset();
      int templateId;
      // Style 40 is used for a session whose count is zero and style 39 otherwise; it is always
      // applied to leftNode only.
      if(this.getCurrentSession().getCount() == 0) {
         templateId = 40;
      } else {
         templateId = 39;
      }

      ByteLayoutEngine.applyStyle((ScriptNode)ByteLayoutEngine.readFrom(templateId, this.view), this.leftNode);
      int shownLeft = ByteLayoutEngine.getRange(0, this.leftNode);
      int shownRight = ByteLayoutEngine.getRange(0, this.rightNode);
      // Comparing first means an unchanged session does not restart the animation. For example,
      // left 5 shown with duration 5 and right 2 shown with offset 3 triggers a single restart.
      if(shownLeft != left || shownRight != right) {
         ByteLayoutEngine.setRange(left, this.leftNode);
         ByteLayoutEngine.setRange(right, this.rightNode);
         ByteLayoutEngine.setIntArray0(1, 500, this.routeNode);
         this.routeNode.start();
      }

      if(phase == 7 && board.isMoving()) {
         return;
      }

      if(phase == 4) {
         this.handleEvent((ScriptNode)null, 1, 0);
      }
   }

   public abstract Slider getCurrentSession();

   public void prepare() {
      super.prepare();
      // Phase 0 leaves the nodes as they are; any other phase pushes the duration and the offset
      // again.
      if(this.getCurrentSession().phase != 0) {
         ScriptNode scr = this.leftNode;
         ByteLayoutEngine.setStateIfChanged(this.getCurrentSession().getDuration(), scr);
         scr = this.rightNode;
         ByteLayoutEngine.setStateIfChanged(this.getCurrentSession().offset(), scr);
      }

   }
}
