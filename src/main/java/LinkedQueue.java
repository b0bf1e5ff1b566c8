/**
 * Doubly linked queue in which an Entry's links[0] is the previous entry and links[1] the next.
 * append adds at the tail and removeLast unlinks the tail, and both keep size in step.
 */
public final class LinkedQueue {
	public Entry head;
	public Entry tail;
	public int size;
	 
    /**
     * Only the old tail's next link and elem's previous link are written, so elem should arrive
     * unlinked.
     */
    public static void append(Entry elem, LinkedQueue list) {
        if (list.head == null) {
        	list.head = elem;
        	list.tail = elem;
        } else {
        	list.tail.links[1] = elem;
            elem.links[0] = list.tail;
            list.tail = elem;
        }
        list.size++;
    }

    public static void removeLast(LinkedQueue list) {
        Entry elem = list.tail;

        // An empty queue is left unchanged.
        if (elem != null) {
            if (elem == list.head) {
                list.head = null;
                list.tail = null;
            } else {
                Entry newTail = elem.links[0];
                elem.links[0] = null;
                newTail.links[1] = null;
                list.tail = newTail;
            }
            list.size--;
        }
    }
}
