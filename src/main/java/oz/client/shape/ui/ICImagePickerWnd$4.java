/*
 * Array adapter for the picker's ID dialog list that builds each row through the default adapter
 * and then sets the row's android.R.id.text1 text color to black.
 */
package oz.client.shape.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class ICImagePickerWnd$4 extends ArrayAdapter {
  final ICImagePickerWnd wnd;

  ICImagePickerWnd$4(final ICImagePickerWnd picker, Context context,
      int resource, String[] objects) {
    super(context, resource, objects);
    wnd = picker;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = super.getView(position, convertView, parent);
    if (v != null) {
      // A row without a TextView that has the id text1 throws here. The error is only logged, and
      // the row is still returned as built.
      try {
        ((TextView) v.findViewById(android.R.id.text1))
            .setTextColor(Color.BLACK);

      } catch (Exception e) {
        Log.e("OZViewer", "ID Dialog Adapter getView Failed");
      }
    }
    return v;
  }
}
