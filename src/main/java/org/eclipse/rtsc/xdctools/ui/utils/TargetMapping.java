/*
 * Loads target-selection rules from a JSON file and picks a target name for a set of string
 * criteria. readFile turns each JSON object into attribute regexes plus a target name and appends
 * it to tsp. getTarget walks tsp in order and returns the first rule whose every regex is found in
 * the matching criterion, with applyOptions adjusting the name.
 */
package org.eclipse.rtsc.xdctools.ui.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.json.JsonParser;

public class TargetMapping {
	/**
	 * Search order is insertion order, and each readFile call appends, so rules from an earlier
	 * file win over those from a later one.
	 */
	protected List<TargetSearchPattern> tsp = new Vector<TargetSearchPattern>();

	static class TargetSearchPattern {
		Map<String, String> pattern;
		String target;
		TargetSearchPattern(Map<String, String> pattern, String target) {
			this.pattern = pattern;
			this.target = target;
		}
	}

	/**
	 * A rule needing an attribute the criteria lack is skipped, and a rule with no attributes
	 * matches any criteria. Returns null when no rule matches.
	 */
	public String getTarget(Map<String, String> criteria) {
		search_loop:
		for (TargetSearchPattern ptn: tsp) {
			for (String attr: ptn.pattern.keySet()) {
				if (criteria.get(attr) == null) {
					continue search_loop;
				}
				try {
					String pattern = ptn.pattern.get(attr);
					String candidate = criteria.get(attr);
					// find() accepts any substring match, so the pattern "64" matches the
					// candidate "C6416". A bad regex is logged and rejects only this rule.
					if(!Pattern.compile(pattern).matcher(candidate).find()) {
						continue search_loop;
					}
				} catch (PatternSyntaxException e) {
					XDCLogger.getLogger().log(Level.WARNING, "TargetMapping: invalid pattern " + e.getMessage());
					continue search_loop;
				}
			}

			return applyOptions(ptn.target, criteria);
		}
		return null;
	}

	/**
	 * Applies the elf and endianness options of criteria to a target name of the form "p.elf.T".
	 */
	public static String applyOptions(String target, Map<String, String> criteria) {
		// Only the exact, case-sensitive value "true" keeps ".elf"; otherwise every ".elf" is
		// removed, so "p.elf.T" becomes "p.T".
		if(criteria.get("elf") == null || !criteria.get("elf").equals("true")) {
			target = target.replace(".elf", "");
		}
		// The value is lowercased first, so "BIG" or "BE32" turns "p.T" into "p.T_big_endian".
		if(criteria.get("endianness") != null && (criteria.get("endianness").toLowerCase().equals("big") || criteria.get("endianness").toLowerCase().equals("be32"))) {
			target += "_big_endian";
		}

		return target;
	}

	public void readFile(String filename) {
		String content;
		Context cx = Context.enter();
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(filename)));
		    String line;
		    StringBuilder sb = new StringBuilder();
		    while ((line = br.readLine())!=null) {
		        sb.append(line);
		    }
		    content = sb.toString();
		    br.close();

			Scriptable scope = ScriptRuntime.getGlobal(cx);

			JsonParser parser = new JsonParser(cx,scope);
			// The whole file parses before anything is added to tsp, so a read or parse error
			// leaves existing rules as they were. A top-level value that is not an array throws
			// ClassCastException.
			NativeArray data = (NativeArray) parser.parseValue(content);

	        // Access to JSON fields
			for(int i=0; i<data.getLength(); i++) {
				IdScriptableObject o = (IdScriptableObject) data.get(i);
				Object objIds[] = ScriptableObject.getPropertyIds(o);
				Map<String, String> constraints = new HashMap<String, String>();
				// Starting from ".elf" lets packageName be prepended and baseTargetName appended
				// in either key order: {"packageName":"p","baseTargetName":"T","isaPattern":"64"}
				// gives "p.elf.T" with the constraint isa=64.
				String targetName = ".elf";

				for(int idIx=0; idIx<objIds.length; idIx++) {
					String id = (String) objIds[idIx];
					String pts = (String) o.get(id, o);
					// Strips the trailing "Pattern", so the JSON key "isaPattern" lines up with
					// the criteria key "isa".
					if (id.matches(".*Pattern$"))
					    id = id.substring(0, id.lastIndexOf("Pattern"));
					if (id.equals("baseTargetName"))
						targetName = targetName + "." + pts;
					else if (id.equals("packageName"))
						targetName = pts + targetName;
					else
						constraints.put(id, pts);
				}
			    TargetSearchPattern sp = new TargetSearchPattern(constraints, targetName);
				tsp.add(sp);
			}
		} catch (IOException e) {
			System.out.println("Error reading file "+ filename +": "+ e.getMessage());
		} catch (JsonParser.ParseException e) {
			System.out.println("Error parsing JSON file "+ filename +": "+ e.getMessage());
		} finally {
			Context.exit();
		}
	}
}
