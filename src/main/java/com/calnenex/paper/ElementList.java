/*
 * Element list with the type codes that elements carry. add, copyTo, copyInto, forEach and clear
 * each lock the backing list, so a forEach pass holds off changes from other threads until it
 * finishes.
 */
package com.calnenex.paper;

import java.util.LinkedList;

public abstract class ElementList {

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_WAVE = 2;
	public static final int TYPE_AREA = 3;
	public static final int TYPE_MARK = 4;
	public static final int TYPE_BOX = 5;
	public static final int TYPE_PARAMETER = 6;
	public static final int TYPE_IMAGE = 7;

	LinkedList<Element> elements = new LinkedList<Element>();

	public void add(Element e) {
		synchronized (this.elements) {
			elements.add(e);
		}
	}

	public void copyTo(ElementList list) {
		if (list == null) {
			return;
		}
		synchronized (this.elements) {
			for (Element e : elements) {
				list.add(e);
			}
		}
	}

	public void forEach(ElementVisitor visitor) {
		synchronized (this.elements) {
			for (Element i : elements) {
				// The visitor runs inside the iteration on the same thread. If it adds to or
				// clears this list, the LinkedList iterator throws
				// ConcurrentModificationException.
				visitor.visit(i);
			}
		}
	}

	public void copyInto(LinkedList<Element> list) {
		synchronized (this.elements) {
			for (Element element : elements) {
				list.add(element);
			}
		}
	}

	public void clear() {
		synchronized (this.elements) {
			this.elements.clear();
		}
	}

	public int size() {
		// This reads the count without taking the lock that the other methods use.
		return this.elements.size();
	}
}
