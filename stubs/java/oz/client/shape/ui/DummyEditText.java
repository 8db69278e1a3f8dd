// Stand-in for the report engine's DummyEditText (plain stand-in: only the members the present code uses).
package oz.client.shape.ui;

import android.content.Context;
import android.widget.EditText;

public class DummyEditText extends EditText {
	public DummyEditText(OZInputComponent component, Context context) { super(context); }
}
