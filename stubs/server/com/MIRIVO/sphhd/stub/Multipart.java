/* Stand-in server's multipart/form-data reader: text fields into params, file parts by name. */
package com.MIRIVO.sphhd.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

	static void parse(byte[] body, String type, JSONObject params, Map<String, String> files)
			throws JSONException {
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		int semi = boundary.indexOf(';');
		if (semi >= 0) {
			boundary = boundary.substring(0, semi);
		}
		// ISO-8859-1 keeps one char per byte, so binary parts survive the split
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			Matcher n = NAME.matcher(head);
			if (!n.find()) {
				continue;
			}
			Matcher f = FILE.matcher(head);
			if (f.find()) {
				files.put(n.group(1), f.group(1));
			} else {
				params.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1),
						StandardCharsets.UTF_8));
			}
		}
	}
}
