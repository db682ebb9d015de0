/*
 * Attaches the two views of a share-app row holder to their layout ids, and detaches them again.
 * The constructor looks up each view under the given root and casts it. unbind() nulls both fields
 * so the holder stops referencing those views.
 */
package com.weltetra.effectssound.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltetra.effectssound.R;

public class AdapterShareApp$ViewHolderAppShare_ViewBinding implements Unbinder {
  private AdapterShareApp.ViewHolderAppShare target;

  @UiThread
  public AdapterShareApp$ViewHolderAppShare_ViewBinding(AdapterShareApp.ViewHolderAppShare target,
      View source) {
    this.target = target;

    target.imageViewIconApp = Utils.findRequiredViewAsType(source, R.id.imageview_icon_app, "field 'imageViewIconApp'", ImageView.class);
    target.textViewAppName = Utils.findRequiredViewAsType(source, R.id.textview_app_name, "field 'textViewAppName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdapterShareApp.ViewHolderAppShare target = this.target;
    // Because target is nulled on the first call, a second unbind fails fast instead of silently
    // clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageViewIconApp = null;
    target.textViewAppName = null;
  }
}
