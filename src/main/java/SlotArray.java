/**
 * Holds ten slot views filled from a panel's first nine children: children 0–1 go to slots 4–5,
 * 2–3 to slots 2–3, 4–5 to slots 6–7, 6–7 to slots 8–9, and child 8 to slot 0. Slot 1 keeps what
 * it had, and clearSlots empties all ten.
 */
public final class SlotArray {
    public SlotView[] slots = null;

    public SlotArray() {
        slots = new SlotView[10];
    }

    public static void clearSlots(SlotArray arr) {
        for (int i = 0; i < arr.slots.length; i++) {
            arr.slots[i] = null;
        }
    }

    public static void fillSlots(Panel panel, SlotArray arr2) {
        ChildList arr1 = panel.children;

        for (int i = 0; i < 2; i++) {
            arr2.slots[4 + i] = (SlotView) ChildList.get(0 + i, arr1);
            arr2.slots[2 + i] = (SlotView) ChildList.get(2 + i, arr1);
            arr2.slots[6 + i] = (SlotView) ChildList.get(4 + i, arr1);
            arr2.slots[8 + i] = (SlotView) ChildList.get(6 + i, arr1);
        }
        arr2.slots[0] = (SlotView) ChildList.get(8, arr1);
    }
}
