/**
 * Stacks a container's items vertically in its first group. When they overflow its height, the
 * group's extent is reduced and the second group and its two nodes are placed according to mode.
 */
public final class ItemLayouter {
    public static void arrange(Container container, int gap, int mode) {
        Group group = (Group) Group.child(0, container);
        Group second = (Group) Group.child(1, container);
        Node first = (Node) Group.child(0, second);
        Node last = (Node) Group.child(1, second);
        container.rightNode = last;
        container.leftNode = first;
        short width = first.width;
        short height = first.height;
        short secondHeight = second.height;
        short containerWidth = container.width;
        short containerHeight = container.height;
        int extent = containerHeight;
        container.group = group;
        int count = container.count;
        short firstItemHeight = Container.item(0, container).height;
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += Container.item(i, container).height;
        }
        // Overflow test: five items 30 high with gap 2 need 158, more than a height of 100.
        if (total + ((count - 1) * gap) > containerHeight) {
            int step = firstItemHeight + gap;
            // Uses the first item's height for every row, so step 32 and height 100 fit three
            // rows.
            int visible = containerHeight / step;
            if (mode == 0) {
                // Mode 0 keeps those rows, 32 * 3 - 2 = 94, and puts the node group at the right
                // edge with a node at each end.
                extent = (step * visible) - gap;
                Element.setPosition((short) (containerWidth - width),
                        (short) 0, second);
                Element.setSize((short) width, (short) extent, second);
                Element.setPosition((short) 0, (short) 0, first);
                Element.setPosition((short) 0, (short) (extent - height),
                        last);
            } else {
                if (mode == 1) {
                    // Mode 1 fits whole rows above the node group, which moves to the bottom.
                    extent = (step
                            * ((containerHeight - secondHeight) / step))
                            - gap;
                    Element.setPosition(second.x,
                            (short) (containerHeight - secondHeight), second);
                } else {
                    // Any other mode shows one step and sizes the node group to two node heights
                    // plus a step.
                    extent = step;
                    int offset = ((2 * first.height) + step);
                    Element.setPosition(second.x, (short) 0, second);
                    Element.setSize((short) width, (short) offset, second);
                }
            }
        }
        Element.setSize((short) containerWidth, (short) extent, group);
        int y = 0;
        for (int i = 0; i < count; i++) {
            Element item = Container.item(i, container);
            // Items are placed even below extent; only the group is sized to it.
            Element.setPosition((short) 0, (short) y, item);
            Element.addTo(group, item);
            y += item.height + gap;
        }
        Container.layoutDone(container);
    }

}
