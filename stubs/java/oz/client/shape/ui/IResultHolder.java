// Stand-in for the report engine's IResultHolder (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.graphics.Bitmap;

public interface IResultHolder {
	void setEditedImage(Bitmap image);
}
