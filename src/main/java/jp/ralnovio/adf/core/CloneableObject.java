/*
 * Gives subclasses a public clone that copies fields shallowly and turns the checked
 * CloneNotSupportedException into a RuntimeException.
 */
package jp.ralnovio.adf.core;

/**
 * 複製可能なオブジェクトの基底クラス（フィールドの浅いコピー）。
 */
public abstract class CloneableObject extends ADFObject implements Cloneable {

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
