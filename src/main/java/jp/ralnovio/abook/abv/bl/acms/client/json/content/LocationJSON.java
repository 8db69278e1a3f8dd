package jp.ralnovio.abook.abv.bl.acms.client.json.content;

import org.json.adf.JSONObject;

public class LocationJSON extends AbstractJSON
{
	/**
	 * コンストラクタ
	 * @param root 独自のJSON
	 */
	public LocationJSON(JSONObject root) {
		// Coordinates come in int and double forms; the int getters go through getInt, so
		// fractional values are not read exactly.
		super(root);
	}	

	/**
	 * 座標Xを取得
	 * @return
	 */
	public int getX() {
		return root.getInt("x");
	}
	
	/**
	 * 座標Yを取得
	 * @return
	 */
	public int getY() {
		return root.getInt("y");
	}
	
	/**
	 * 座標Xを取得
	 * @return
	 */
	public double getXDouble() {
		return root.getDouble("x");
	}
	
	/**
	 * 座標Yを取得
	 * @return
	 */
	public double getYDouble() {
		return root.getDouble("y");
	}
	
	/**
	 * 高さを取得
	 * @return
	 */
	public int getHeight() {
		return root.getInt("height");
	}
	
	/**
	 * 幅を取得
	 * @return
	 */
	public int getWidth() {
		return root.getInt("width");
	}

}
