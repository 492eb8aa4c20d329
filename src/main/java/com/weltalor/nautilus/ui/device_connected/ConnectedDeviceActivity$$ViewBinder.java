/*
 * Binds each of the activity's views by id into its field, and wires a click on the cancel text to
 * cancelOnClick. bind looks up each view with findRequiredView, checks its type with castView,
 * then casts and assigns it. The cancel view is stored on the returned unbinder so that unbind can
 * take its listener off again. That click listener is the only thing unbind undoes. The fields
 * stay assigned after unbinding.
 */
package com.weltalor.nautilus.ui.device_connected;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.weltalor.nautilus.R;

public class ConnectedDeviceActivity$$ViewBinder<T extends ConnectedDeviceActivity>
  implements ViewBinder<T> {

  /**
   * Must run after the layout is inflated, since every lookup below is required. onCreate meets
   * this by calling ButterKnife.bind after setContentView.
   */
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that the cancel view can be attached to it partway through
    // binding.
    ViewBinderUnbinder<T> unbinder = createUnbinder(target);
    // Butter Knife's findRequiredView throws with this description when the id is not in the
    // layout. The binding then stops at the first missing view.
    View view = finder.findRequiredView(source, R.id.txt_current_version, "field 'currentVersionText'");
    // castView reports the field name if the view has the wrong type. The explicit cast on the
    // next line performs the assignment.
    finder.castView(view, R.id.txt_current_version, "field 'currentVersionText'");
    target.currentVersionText = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_latest_version, "field 'availableVersionText'");
    finder.castView(view, R.id.txt_latest_version, "field 'availableVersionText'");
    target.availableVersionText = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_already_up_to_date, "field 'alreadyUpToDateText'");
    finder.castView(view, R.id.txt_already_up_to_date, "field 'alreadyUpToDateText'");
    target.alreadyUpToDateText = (TextView) view;
    view = finder.findRequiredView(source, R.id.txt_latest_header, "field 'latestVersionHeaderText'");
    finder.castView(view, R.id.txt_latest_header, "field 'latestVersionHeaderText'");
    target.latestVersionHeaderText = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_update_available, "field 'updateAvailableLayout'");
    finder.castView(view, R.id.layout_update_available, "field 'updateAvailableLayout'");
    target.updateAvailableLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.layout_available_version, "field 'availableVersionLayout'");
    finder.castView(view, R.id.layout_available_version, "field 'availableVersionLayout'");
    target.availableVersionLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    finder.castView(view, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.recycler_view_buttons, "field 'recyclerView'");
    finder.castView(view, R.id.recycler_view_buttons, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.layout_ota, "field 'otaLayout'");
    finder.castView(view, R.id.layout_ota, "field 'otaLayout'");
    target.otaLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.progress_ota, "field 'otaProgressBar'");
    finder.castView(view, R.id.progress_ota, "field 'otaProgressBar'");
    target.otaProgressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.txt_time_remaining, "field 'timeRemainingText'");
    finder.castView(view, R.id.txt_time_remaining, "field 'timeRemainingText'");
    target.timeRemainingText = (TextView) view;
    // The description names both the field and the click method, because this one view serves two
    // bindings.
    view = finder.findRequiredView(source, R.id.txt_cancel, "field 'cancelOta' and method 'cancelOnClick'");
    finder.castView(view, R.id.txt_cancel, "field 'cancelOta'");
    target.cancelOta = (TextView) view;
    // Kept so that unbind can clear the listener set just below.
    unbinder.cancelView = view;
    // Butter Knife's debouncing listener ignores repeat clicks until it re-enables itself, then
    // forwards the click to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cancelOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txt_ota_instructions, "field 'otaTips'");
    finder.castView(view, R.id.txt_ota_instructions, "field 'otaTips'");
    target.otaTips = (TextView) view;
    // The caller keeps this unbinder and calls unbind to release the click listener.
    return unbinder;
  }

  /**
   * Factory hook that lets a subclass of this binder supply its own unbinder type. bind calls it
   * before any view lookup.
   */
  protected ViewBinderUnbinder<T> createUnbinder(T target) {
    return new ViewBinderUnbinder<T>(target);
  }

  /**
   * Unbinder whose only state is the cancel view. The target passed to the constructor is not
   * kept.
   */
  protected static class ViewBinderUnbinder<T extends ConnectedDeviceActivity> implements Unbinder {

    /**
     * Set by bind at the point where it attaches the click listener.
     */
    View cancelView;

    protected ViewBinderUnbinder(final T target) {
    }

    /**
     * Clearing the listener drops the view's reference back to the activity held by the anonymous
     * listener.
     */
    @Override
    public void unbind() {
      cancelView.setOnClickListener(null);
    }
  }
}
