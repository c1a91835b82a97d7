package org.eclipse.rtsc.xdctools.ui.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.json.JsonParser;

/**
 * Maps targets and devices to platforms, from a JSON file of the form
 * [{"targetPattern": "C674", "platform": "ti.platforms.evm6748"}, ...], read the way
 * TargetMapping reads its file: "xPattern" and "x" both constrain attribute "x".
 */
public class PlatformMapping {
	private List<Map<String, String>> patterns = new Vector<Map<String, String>>();
	private List<String> platforms = new Vector<String>();

	/**
	 * The platforms of every entry whose attributes are all present in criteria and whose
	 * regexes find a match in the values, in file order. Null criteria give every platform.
	 */
	public List<String> getPlatforms(Map<String, String> criteria) {
		List<String> result = new ArrayList<String>();
		search_loop:
		for (int i = 0; i < patterns.size(); i++) {
			for (Map.Entry<String, String> ptn : patterns.get(i).entrySet()) {
				if (criteria == null) {
					break;
				}
				String candidate = criteria.get(ptn.getKey());
				try {
					if (candidate == null || !Pattern.compile(ptn.getValue()).matcher(candidate).find()) {
						continue search_loop;
					}
				} catch (PatternSyntaxException e) {
					continue search_loop;
				}
			}
			result.add(platforms.get(i));
		}
		return result;
	}

	public void readFile(String filename) {
		try {
			String content = new String(Files.readAllBytes(Paths.get(filename)), "UTF-8");
			Context cx = Context.enter();
			try {
				NativeArray data = (NativeArray) new JsonParser(cx, ScriptRuntime.getGlobal(cx)).parseValue(content);
				for (Object entry : data) {
					Map<String, String> constraints = new HashMap<String, String>();
					String platform = null;
					for (Map.Entry<Object, Object> attr : ((NativeObject) entry).entrySet()) {
						String id = attr.getKey().toString().replaceAll("Pattern$", "");
						if (id.equals("platform")) {
							platform = attr.getValue().toString();
						} else {
							constraints.put(id, attr.getValue().toString());
						}
					}
					patterns.add(constraints);
					platforms.add(platform);
				}
			} finally {
				Context.exit();
			}
		} catch (IOException e) {
			System.out.println("Error reading file " + filename + ": " + e.getMessage());
		} catch (JsonParser.ParseException e) {
			System.out.println("Error parsing JSON file " + filename + ": " + e.getMessage());
		}
	}
}
