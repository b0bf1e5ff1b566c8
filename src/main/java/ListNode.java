/**
 * Widget node chained through link and driven by four event codes. -116 walks from the sending
 * node along the links to this node, unlinking each earlier node and detaching it through -118.
 * -117 puts this node in the place of the focused node in mode 1, or of its linked node in mode 2.
 * -115 travels down the chain to its last node, which takes the focus.
 */
public final class ListNode extends Container {
    public ListNode link;

    public final boolean handleEvent(Widget event, int eventCode, int info)
    {
    	ListNode curr;
    	switch (eventCode)
    	{
    		 case -118:
	             // The sender is detached, not this node; -116 relies on this when it sends -118
	             // to each node's successor.
	             Widget.setParent((Container)null, event);
	             return true;
    		
    		 case -117:
    		 {
	             GameState state = hrcc.context.state;
	             byte mode = state.mode;
	             ListNode firstNode;

	             if (mode == 1)
	                 firstNode = state.focus;
	             else
	                 firstNode = link;

	             Container parent = null;
	             if (firstNode != null) {
	                 // The parent is read before firstNode is detached, so this node can take
	                 // firstNode's place.
	                 if (this.parent == null) {
	                	 // 本节点无父节点时，挂到 firstNode 的父节点下
	                     parent = firstNode.parent;
	                 }
	                 if (mode == 1) {
	                     Widget.sendEvent(firstNode, -116, -1, this);
	                     state.focus = this;
	                 } else if (mode == 2) {
	                	 // 设置 firstNode 的父节点为null
	                     Widget.setParent((Container)null, (Widget)firstNode);
	                 }
	                 if (parent != null) {
	                     Widget.setParent(parent, this);
	                 }
	             }

	             // Whatever branch ran, the pending key is cleared and the mode goes back to 0.
	             state.pendingKey = 0;
	             invalidate();
	             state.mode = 0;
	             return true;
    		 }
    		 case -115:
    		 {
	             ListNode head;
	              
	             // 如果这个node有链接的子节点
	             if (link != null) {
	                 // A node with a successor detaches itself and passes the event on, so the
	                 // else branch runs in the chain's last node.
	                 Widget.setParent((Container)null, (Widget)this);
	                 Widget.sendEvent(event, eventCode, info, link);
	             } else {
	                 GameState state = hrcc.context.state;
	                 // Nodes from the old focus up to this one are unlinked and detached before
	                 // this node becomes the focus.
	                 Widget.sendEvent(state.focus, -116, -1, this);
	                 state.focus = this;
	                 state.mode = 0;
	                 GameState current = hrcc.context.state;
	                 head = current.focus;
	                 // 如果有子节点
	                 if ((curr = head.link) != null) {
	                     GameState latest = hrcc.context.state;
	                	 // 设置模式为1
	                     latest.mode = 1;
	                     latest.invalidate();
	                     Widget.sendEvent(latest.focus, -117, -3, curr);
	                 } else {
	                     current.invalidate();
	                     current.focus = null;
	                     Widget.setParent((Container)null, (Widget)head);
	                 }
	             }
	             return true;
    		 }

    	     case -116:
                 // The sender must reach this node through links, and every node passed must be a
                 // ListNode for the cast.
                 while (event != this) {
                	 // 保存下链接子节点
                     ListNode nextNode = ((ListNode)event).link;
                     ((ListNode)event).link = null;
                     Widget.sendEvent(event, -118, -1, nextNode);
                     event = nextNode;
                 }
                 return true;
         
	    	 default:
	    		return false;
    	} 
    } 
}
