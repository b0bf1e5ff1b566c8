/**
 * Lays out a horizontal row: items sit side by side in a group sized to the first item and
 * centered in the layout, with optional nodes on either side, before the layout is finalized and
 * applied.
 */
public final class GroupLayouter {
    public static void layoutRow(Layout layout, int mode, boolean withButtons) {
        Group group = (Group) Group.child(0, layout);
        Element first = Layout.item(0, layout);
        short width = layout.width;
        short height = layout.height;
        short firstWidth = first.width;
        short firstHeight = first.height;
        short baseline = first.baseline;
        // Centers the first item: width 240 and firstWidth 100 give startX 70.
        int startX = (width - firstWidth) / 2;
        if (withButtons) {
            Group second = (Group) Group.child(1, layout);
            Node nodeA = (Node) Group.child(0, second);
            Node nodeB = (Node) Group.child(1, second);
            short nodeAWidth = nodeA.width;
            // Centers the nodes on the first item's height, shifted down by its baseline.
            int nodeY = baseline + (firstHeight - nodeA.height) / 2;
            layout.rightNode = nodeB;
            layout.leftNode = nodeA;
            Element.setSize((short) width, (short) height, second);
            Element.setPosition((short) 0, (short) 0, second);
            // nodeA ends where the group starts and nodeB starts where it ends.
            Element.setPosition((short) (startX - nodeAWidth), (short) nodeY,
                    nodeA);
            Element.setPosition((short) (startX + firstWidth), (short) nodeY,
                    nodeB);
        }
        Element.setPosition((short) startX, (short) 0, group);
        Element.setSize((short) firstWidth, (short) firstHeight, group);
        layout.group = group;
        int count = layout.count;
        int x = 0;
        for (int i = 0; i < count; i++) {
            Group item = Layout.item(i, layout);
            Element.addTo(group, item);
            Element.setPosition((short) x, (short) baseline, item);
            // Every item advances x by the first item's width, so items are expected to share it.
            x += firstWidth;
            short n = 0;
            // Counts children only to confirm the item is non-empty before reading child 0.
            for (Element q = item.firstChild; q != null; q = q.next) {
                n++;
            }
            // vertical center text label
            if (n != 0 && Group.child(0, item) instanceof TextItem) {
                Element label = (TextItem) Group.child(0, item);
                Element.setPosition((short) label.x,
                        (short) ((firstHeight - label.height) / 2), label);
            }
        }
        Container.layoutDone(layout);
        Layout.apply(mode, false, false, true, layout);
    }
}
