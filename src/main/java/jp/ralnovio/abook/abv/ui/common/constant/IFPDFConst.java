package jp.ralnovio.abook.abv.ui.common.constant;

/**
 * FPDFクラスで使用する定数群。
 *
 */
public interface IFPDFConst {

	/** 取り得る最小の拡大率 */
	public static final float MIN_SCALE = 8.0f/10.0f; // 1倍以下
	
	/** 取り得る最大の拡大率 */
	public static final float MAX_SCALE = 5.0f; // 5倍
	
	/** 次のフェーズの開始時点を示す拡大率 */
	public static final float NEXT_SCALE = 16.0f/9.6f;
	
	/** 縦構図4:3の縦横比 */
	public static final float ASPECT_4_3_PORT = 1.3072916f;
	
	/** 横構図4:3の縦横比 */
	public static final float ASPECT_4_3_LAND = 1024.0f / 748.0f;
}
