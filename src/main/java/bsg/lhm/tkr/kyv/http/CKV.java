/*
 * Holds one query key fixed at construction and a value that stays null until setValue is called.
 */
package bsg.lhm.tkr.kyv.http;

/**
 * One query parameter: a key and its value.
 */
public class CKV {
	String key;
	String value;

	public CKV(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
