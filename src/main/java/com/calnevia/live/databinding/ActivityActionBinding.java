/*
 * Binds the views of the activity_action layout to typed fields, so callers reach them without
 * doing their own lookups. Either inflate overload inflates the layout and passes the new root to
 * bind. bind finds each of the ten child views by id in turn and builds the binding only when all
 * of them are found. The first missing view ends the search and raises a NullPointerException
 * naming that id, so a binding never holds a null field.
 */
package com.calnevia.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calnevia.live.R;
import com.calnevia.live.widgets.PLAutoFitTextureView;
import com.calnevia.live.widgets.PLOvalView;

public final class ActivityActionBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot; it is typed RelativeLayout because bind casts the
   * root to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView centerHint;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final TextView hint;

  @NonNull
  public final TextView logText;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final PLOvalView ozOval;

  @NonNull
  public final PLAutoFitTextureView preview;

  @NonNull
  public final TextView scanHint;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final Button viewLog;

  private ActivityActionBinding(@NonNull RelativeLayout rootView, @NonNull TextView centerHint,
      @NonNull ImageButton close, @NonNull TextView hint, @NonNull TextView logText,
      @NonNull ImageView logo, @NonNull PLOvalView ozOval,
      @NonNull PLAutoFitTextureView preview, @NonNull TextView scanHint,
      @NonNull TextView versionText, @NonNull Button viewLog) {
    this.rootView = rootView;
    this.centerHint = centerHint;
    this.close = close;
    this.hint = hint;
    this.logText = logText;
    this.logo = logo;
    this.ozOval = ozOval;
    this.preview = preview;
    this.scanHint = scanHint;
    this.versionText = versionText;
    this.viewLog = viewLog;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater use parent's layout parameters
    // without attaching. Attaching is done by hand below, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a RelativeLayout, since it is cast at the end. A root of another type fails
   * with a ClassCastException, but only after all ten lookups have succeeded.
   */
  @NonNull
  public static ActivityActionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    // Any break leaves this labelled block and skips the return, so control falls to the throw
    // with id still set to the view that was not found. For example, if centerHint exists but
    // close does not, the message names the close id.
    missingId: {
      id = R.id.centerHint;
      TextView centerHint = rootView.findViewById(id);
      if (centerHint == null) {
        break missingId;
      }

      id = R.id.close;
      ImageButton close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = rootView.findViewById(id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.logText;
      TextView logText = rootView.findViewById(id);
      if (logText == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = rootView.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.ozOval;
      PLOvalView ozOval = rootView.findViewById(id);
      if (ozOval == null) {
        break missingId;
      }

      id = R.id.preview;
      PLAutoFitTextureView preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.scanHint;
      TextView scanHint = rootView.findViewById(id);
      if (scanHint == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.viewLog;
      Button viewLog = rootView.findViewById(id);
      if (viewLog == null) {
        break missingId;
      }

      return new ActivityActionBinding((RelativeLayout) rootView, centerHint, close, hint, logText,
          logo, ozOval, preview, scanHint, versionText, viewLog);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
