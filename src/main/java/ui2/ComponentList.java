/*
 * Keeps widgets in insertion order; draw paints each one, and update passes the elapsed time to
 * scroll for each widget whose kind qualifies.
 */
package ui2;

import javax.microedition.lcdui.Graphics;

import app.util.ActorList;

public final class ComponentList {
	private ActorList items;

	public ComponentList() {
		items = new ActorList();
	}

	public final void draw(Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			Widget w = (Widget) items.get(i);
			w.paint(g);
		}
	}

	public final void update(int dt) {
		for (int j = 0; j < items.size(); j++) {
			Widget item = (Widget) items.get(j);
			// kinds from 64 upwards are scrollable widgets
			if (item.getKind() >= 64) {
				// A widget with such a kind must implement Scrollable, otherwise this cast throws
				// ClassCastException.
				Scrollable component = (Scrollable) items.get(j);
				component.scroll(dt);
			}
		}
	}

	public final void add(Widget widget) {
		items.add(widget);
	}

	public final void remove(Widget widget) {
		items.remove(widget);
	}

	public final void clear() {
		items.clear();
	}
}
