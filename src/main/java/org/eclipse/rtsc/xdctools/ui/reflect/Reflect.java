package org.eclipse.rtsc.xdctools.ui.reflect;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.ArrayLiteral;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.KeywordLiteral;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NumberLiteral;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.StringLiteral;

import xdc.services.spec.BrowserSession;
import xdc.services.spec.Config;
import xdc.services.spec.Pkg;
import xdc.services.spec.Unit;

/**
 * Reads modules, their configs and the values the configs are initialized with. Values are the
 * initializer expressions of the spec files: strings, numbers, arrays, object literals and
 * X.create(...) calls.
 */
public class Reflect {

	/**
	 * The modules of a package, interfaces left out; empty when the package is not found.
	 */
	public static List<Module> getModules(BrowserSession session, String pkgName) {
		List<Module> modules = new ArrayList<Module>();
		Pkg pkg = session.findPkg(pkgName);
		if (pkg != null) {
			for (Unit unit : pkg.getChildren()) {
				if (!unit.isInter()) {
					modules.add(new Module(session, unit.getQualName()));
				}
			}
		}
		return modules;
	}

	/**
	 * True when the interface is anywhere on the module's inherits chain.
	 */
	public static boolean implementsInterface(Module mod, String interfaceName) {
		for (Unit unit : chain(mod.getUnit())) {
			if (unit != mod.getUnit() && unit.getQualName().equals(interfaceName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The module's configs, inherited ones included, in declaration order from the base down. An
	 * override keeps the type of the config it overrides and replaces its initial value.
	 */
	public static Object[] getModuleConfigs(Module mod) {
		return configs(mod).values().toArray();
	}

	/**
	 * Null when the module has no config of this name.
	 */
	public static Object getModuleConfig(Module mod, String name) {
		return configs(mod).get(name);
	}

	public static String getConfigName(Object config) {
		return ((Config) config).getName();
	}

	public static String getConfigTypeSig(Object config) {
		String sig = ((Config) config).getTypeSig();
		return sig != null ? sig : "";
	}

	/**
	 * The initial value; null for no config or a config without one.
	 */
	public static Object getConfigInit(Object config) {
		return config != null ? ((Config) config).getInit() : null;
	}

	/**
	 * The text of a value: a string's characters, a number as written (so 0x8000 stays hex),
	 * true/false, a name as written; null for null.
	 */
	public static String getString(Object value) {
		if (value == null || value instanceof String) {
			return (String) value;
		}
		if (value instanceof StringLiteral) {
			return ((StringLiteral) value).getValue();
		}
		if (value instanceof NumberLiteral) {
			return ((NumberLiteral) value).getValue();
		}
		if (value instanceof KeywordLiteral && ((KeywordLiteral) value).getType() == Token.NULL) {
			return null;
		}
		return ((AstNode) value).toSource();
	}

	/**
	 * The length of an array; 0 for anything else.
	 */
	public static int getArrayLength(Object value) {
		return value instanceof ArrayLiteral ? ((ArrayLiteral) value).getElements().size() : 0;
	}

	public static Object getArrayElem(Object value, int index) {
		return array(value).getElements().get(index);
	}

	/**
	 * The property names of an object, in the order written; empty for anything else.
	 */
	public static Object[] getProperties(Object value) {
		if (!(value instanceof ObjectLiteral)) {
			return new Object[0];
		}
		return properties((ObjectLiteral) value).keySet().toArray();
	}

	/**
	 * Null when the object has no such property.
	 * 
	 * @throws IllegalArgumentException when the value is not an object
	 */
	public static Object getProperty(Object value, String name) {
		if (!(value instanceof ObjectLiteral)) {
			throw new IllegalArgumentException("Not an object: " + getString(value));
		}
		return properties((ObjectLiteral) value).get(name);
	}

	/**
	 * The arguments of an X.create(...) call.
	 * 
	 * @throws IllegalArgumentException when the value is no create call
	 */
	public static Object[] getCreateArgs(Object value) {
		if (value instanceof FunctionCall && ((FunctionCall) value).getTarget() instanceof PropertyGet
				&& ((PropertyGet) ((FunctionCall) value).getTarget()).getProperty().getIdentifier().equals("create")) {
			return ((FunctionCall) value).getArguments().toArray();
		}
		throw new IllegalArgumentException("Not a create call: " + getString(value));
	}

	private static ArrayLiteral array(Object value) {
		if (!(value instanceof ArrayLiteral)) {
			throw new IllegalArgumentException("Not an array: " + getString(value));
		}
		return (ArrayLiteral) value;
	}

	private static Map<String, AstNode> properties(ObjectLiteral object) {
		Map<String, AstNode> result = new LinkedHashMap<String, AstNode>();
		for (ObjectProperty property : object.getElements()) {
			AstNode key = property.getLeft();
			result.put(key instanceof Name ? ((Name) key).getIdentifier() : getString(key), property.getRight());
		}
		return result;
	}

	/**
	 * The unit and its ancestors, the most basic first; a cycle ends the walk.
	 */
	private static List<Unit> chain(Unit unit) {
		LinkedList<Unit> chain = new LinkedList<Unit>();
		while (unit != null && !chain.contains(unit)) {
			chain.addFirst(unit);
			List<Unit> bases = unit.getInherits();
			unit = bases.isEmpty() ? null : bases.get(0);
		}
		return chain;
	}

	private static Map<String, Config> configs(Module mod) {
		Map<String, Config> configs = new LinkedHashMap<String, Config>();
		for (Unit unit : chain(mod.getUnit())) {
			for (Config config : unit.getConfigs()) {
				Config base = configs.get(config.getName());
				if (config.isOverride() && base != null) {
					config = new Config(config.getName(), base.getTypeSig(), config.getInit(), false);
				}
				configs.put(config.getName(), config);
			}
		}
		return configs;
	}
}
