package org.eclipse.rtsc.xdctools.ui.reflect;

import xdc.services.spec.BrowserSession;
import xdc.services.spec.Unit;

/**
 * A module of the XDC repository, found by its qualified name in a browser session.
 */
public class Module {

	private final String name;
	private final Unit unit;

	/**
	 * The unit stays null when the session has no module of this name; Reflect then sees no
	 * configs and no interfaces.
	 */
	public Module(BrowserSession session, String name) {
		this.name = name;
		this.unit = session.findUnit(name);
	}

	/**
	 * The qualified name, for example "ti.targets.C674".
	 */
	public String getName() {
		return name;
	}

	Unit getUnit() {
		return unit;
	}
}
