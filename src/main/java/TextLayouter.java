/**
 * Puts text in a container's first group. If the text has more lines than fit, the second group
 * either moves below the text, or sits at the right edge with its two nodes while the text
 * narrows.
 */
public final class TextLayouter {
    public static void layoutText(Container container, ByteString text, boolean shrink) {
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
        int x = containerWidth;
        int extent = containerHeight;
        container.group = group;
        TextItem textItem = (TextItem) Container.item(0, container);
        Element.addTo(group, textItem);
        Element.setSize((short) containerWidth, (short) containerHeight,
                textItem);
        TextItem.setText(new ByteString(text), textItem);
        // Line height comes from Font.charWidth, so height 100 with line height 12 gives 8 visible
        // lines.
        short lineHeight = (short) Font.charWidth(textItem.font);
        int visible = containerHeight / lineHeight;
        boolean overflowFlag = textItem.lines > visible;
        if (overflowFlag) {
            if (shrink) {
                // Shrink mode keeps whole lines above the second group, and the text item stays
                // full size.
                extent = (lineHeight * ((containerHeight - secondHeight) / lineHeight));
                Element.setPosition((short) second.x,
                        (short) (containerHeight - secondHeight), second);
            } else {
                extent = (lineHeight * visible);
                // Narrows the text by the node width plus one and cuts it to whole lines, so 8
                // lines of 12 give 96.
                x = containerWidth - (width + 1);
                Element.setPosition((short) (containerWidth - width),
                        (short) 0, second);
                Element.setSize((short) width, (short) extent, second);
                Element.setPosition((short) 0, (short) 0, first);
                Element.setPosition((short) 0, (short) (extent - height),
                        last);
                Element.setSize((short) x, (short) extent, textItem);
            }
        }
        // The second group is highlighted only while the text overflows.
        Element.setHighlight(overflowFlag, second);
        Element.setSize((short) x, (short) extent, group);
        Container.layoutDone(container);
    }
}
