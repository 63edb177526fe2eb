package list;

/** A node of a singly linked list. */
public final class Node {
    public Object value;
    public Node next;

    public Node(Object value, Node next) {
        this.value = value;
        this.next = next;
    }
}
