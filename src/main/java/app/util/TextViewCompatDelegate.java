/*
 * Abstract hooks for a text view: enabled state, all-caps state, changing an input filter array
 * and wrapping a transformation method.
 */
package app.util;

import android.text.InputFilter;
import android.text.method.TransformationMethod;

public abstract class TextViewCompatDelegate {

  public abstract void setEnabled(boolean enabled);

  public abstract boolean isAllCaps();

  public abstract void setAllCaps(boolean allCaps);

  public abstract InputFilter[] filterInputs(InputFilter[] filters);

  public abstract TransformationMethod wrapTransformation(TransformationMethod method);

}
