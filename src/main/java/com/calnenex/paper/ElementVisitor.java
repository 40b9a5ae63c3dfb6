/*
 * Callback that ElementList.forEach invokes once per element, in insertion order, while holding
 * the list's lock.
 */
package com.calnenex.paper;

public interface ElementVisitor {
	public void visit(Element element);
}
