package com.renralia.script;

import com.renralia.v2api.ApiScriptGameData;
import com.renralia.v2api.V2Define;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * シナリオ(WBXML)を読み、タグ・属性・テキストを ScriptWbxmlPack に渡す。
 * Only the WBXML tokens the scenario format uses are read: the header, tags on code page 0,
 * attribute starts with STR_I values, STR_I content and END. Any other token, or data that ends
 * early, throws.
 */
public class ScriptWbxmlParser {

	// WBXML global tokens
	private static final int END = 0x01;
	private static final int STR_I = 0x03;
	// Tag and attribute-start codes begin here; lower codes (on every bit-6/7 combination) are
	// global tokens.
	private static final int FIRST_CODE = 0x05;
	private static final int TAG_ATTRIBUTES = 0x80;
	private static final int TAG_CONTENT = 0x40;
	private static final int TAG_MASK = 0x3F;

	private byte[] data;
	private int pos;
	private int end;
	private ScriptWbxmlPack wbxmlPack;

	public ScriptWbxmlParser(byte[] data) {
		this.data = data;
	}

	public void setScriptWbxmlPack(ScriptWbxmlPack pack) {
		wbxmlPack = pack;
	}

	/**
	 * シナリオデータを解析
	 */
	public void parse() throws Exception {
		pos = 0;
		end = data.length;
		// With resources in the file (resType 1) the scenario follows 1 byte and its BE32 size;
		// otherwise the whole array is the scenario.
		if (ApiScriptGameData.resType == ApiScriptGameData.RESTYPE_SCENARIO) {
			pos = 1;
			end = 5 + ((readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte());
			if (end < 5 || end > data.length) {
				throw new EOFException("scenario size " + (end - 5) + " past the end of the file");
			}
		}

		// ヘッダー: version, publicid (0 = index into the string table follows), charset, string table
		readByte();
		if (readMbUInt32() == 0) {
			readMbUInt32();
		}
		readMbUInt32();
		int strtbl = readMbUInt32();
		if (strtbl < 0 || strtbl > end - pos) {
			throw new EOFException("string table past the end of the scenario");
		}
		pos += strtbl;

		parseElement(readByte());
		if (pos != end) {
			throw new IOException("data after the root element at " + pos);
		}
	}

	private void parseElement(int token) throws Exception {
		if ((token & TAG_MASK) < FIRST_CODE) {
			throw new IOException("unsupported WBXML token 0x" + Integer.toHexString(token) + " at " + (pos - 1));
		}
		int tag = token & TAG_MASK;

		// 属性: attribute code -> value (STR_I pieces joined)
		Hashtable<Integer, String> attrs = new Hashtable<Integer, String>();
		if ((token & TAG_ATTRIBUTES) != 0) {
			int t = readByte();
			while (t != END) {
				if (t < FIRST_CODE || t >= 0x80) {
					throw new IOException("unsupported WBXML attribute token 0x" + Integer.toHexString(t) + " at " + (pos - 1));
				}
				StringBuilder value = new StringBuilder();
				int code = t;
				t = readByte();
				while (t == STR_I) {
					value.append(readString());
					t = readByte();
				}
				attrs.put(code, value.toString());
			}
		}
		wbxmlPack.startTag(tag, attrs);

		if ((token & TAG_CONTENT) != 0) {
			int t;
			while ((t = readByte()) != END) {
				if (t == STR_I) {
					wbxmlPack.text(readString());
				}
				else {
					parseElement(t);
				}
			}
		}
		wbxmlPack.endTag(tag);
	}

	private int readByte() throws EOFException {
		if (pos >= end) {
			throw new EOFException("scenario ends at " + pos);
		}
		return data[pos++] & 0xff;
	}

	private int readMbUInt32() throws EOFException {
		int value = 0;
		int b;
		do {
			b = readByte();
			value = (value << 7) | (b & 0x7f);
		} while ((b & 0x80) != 0);
		return value;
	}

	// inline string, ended by 0x00
	private String readString() throws Exception {
		int start = pos;
		while (readByte() != 0x00) {
		}
		return new String(data, start, pos - 1 - start, V2Define.SCRIPT_ENCODE);
	}
}
