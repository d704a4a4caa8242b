package com.mg.touchmusic_ol;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class Tools {
	/** screen: view width, height and the scale to the 320 wide layout*/
	public static int VW, VH;
	public static float SCREENBI;

	/** deletes a folder and all that it holds*/
	public static void deleterDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleterDir(file);
			}
		}
		dir.delete();
	}

	/** the keys of a file that UpdateXml wrote, none when there is no file*/
	public static HashMap<String, String> ReadXml(File file) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (!file.exists()) {
			return map;
		}
		try (InputStream in = new FileInputStream(file)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("item")) {
					map.put(parser.getAttributeValue(null, "key"), parser.nextText());
				}
			}
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
		}
		return map;
	}

	/** writes these keys into the file, keeping its other keys*/
	public static void UpdateXml(HashMap<String, String> values, File file) {
		HashMap<String, String> map = ReadXml(file);
		map.putAll(values);
		try (OutputStream out = new FileOutputStream(file)) {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "data");
			for (Map.Entry<String, String> entry : map.entrySet()) {
				serializer.startTag(null, "item").attribute(null, "key", entry.getKey())
						.text(entry.getValue()).endTag(null, "item");
			}
			serializer.endTag(null, "data");
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
