/*
 * A first-in, first-out queue whose single synchronized method either appends to the tail or takes
 * from the head, passing items through slot 0 of a caller-supplied array so that one call handles
 * both directions and the boolean reports success.
 */
package lib.com.asus.genericsQueue;

import java.util.LinkedList;

// ----------------------------------------------------------------------------------------------------
//  Description	: This is a queue class with Generics which is used to store instances of data.
// ----------------------------------------------------------------------------------------------------
public class GenericsQueue<Item> {

	public static final byte QUEUE_TYPE_INSERT	= 1;
	public static final byte QUEUE_TYPE_REMOVE	= 2;


// ----------------------------------------------------------------------------------------------------

	public GenericsQueue() {
		listItems = new LinkedList<Item>();
	}

	public void Clear() {
		listItems.clear();
	}

	public synchronized boolean CtrlQueue(int iCtrlType, Item[] m_Item) {
		boolean bReturn = true;
		
		switch (iCtrlType) {
			case QUEUE_TYPE_INSERT:
				// Insert fails only when the array is null; a null element in slot 0 is still
				// appended.
				if (m_Item != null) {
					listItems.addLast(m_Item[0]);
				}
				else {
					bReturn = false;
				}
				break;

			case QUEUE_TYPE_REMOVE:
				if (listItems.size() > 0) {
					m_Item[0] = listItems.removeFirst();
				}
				else {
					bReturn = false;
				}
				break;

			// An unknown control type leaves the queue unchanged and still returns true.
			default:
				break;
		}
		
		return bReturn;
	}


// ----------------------------------------------------------------------------------------------------

	LinkedList<Item> listItems;

}
