/*
 * Fills the language row holder's rbCheck field from its view and clears it again on unbind; a
 * second unbind throws.
 */
package com.project.xenotictracker.adapter;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.project.xenotictracker.R;

public class SelectLanguageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectLanguageAdapter.ViewHolder target;

  @UiThread
  public SelectLanguageAdapter$ViewHolder_ViewBinding(SelectLanguageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if the row has no view with id rbCheck or that view is not a RadioButton.
    target.rbCheck = Utils.findRequiredViewAsType(source, R.id.rbCheck, "field 'rbCheck'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectLanguageAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbCheck = null;
  }
}
