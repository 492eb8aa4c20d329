/*
 * Binds InfoActivity's views by id from a source root through ButterKnife's Finder and wires the
 * three menu rows to the activity's click methods. Each view is required, and a missing one fails
 * binding with the given description. The three clickable views are kept in the unbinder so unbind
 * can detach their listeners; the other views are only assigned to fields. unbind needs bind to
 * have run first, because it dereferences those stored views.
 */
package com.weltalor.nautilus.ui.info;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.weltalor.nautilus.R;

public class InfoActivity$$ViewBinder<T extends InfoActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // Created first so each clickable view can be recorded in it as soon as it is found.
        ActivityUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        finder.castView(view, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) view;
        // The description names both the field and the click method, so a missing-view error
        // reports both uses of the id.
        view = finder.findRequiredView(source, R.id.layout_privacy_policy, "field 'privacyPolicyLayout' and method 'privacyPolicyOnClick'");
        finder.castView(view, R.id.layout_privacy_policy, "field 'privacyPolicyLayout'");
        target.privacyPolicyLayout = (RelativeLayout) view;
        // Kept so unbind can remove the listener attached on the next line.
        unbinder.privacyPolicyView = view;
        // ButterKnife's debouncing listener drops further clicks until the main thread has handled
        // the posted re-enable, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.privacyPolicyOnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.layout_license, "field 'licenseLayout' and method 'licenseOnClick'");
        finder.castView(view, R.id.layout_license, "field 'licenseLayout'");
        target.licenseLayout = (RelativeLayout) view;
        unbinder.licenseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.licenseOnClick();
            }
        });
        view = finder.findRequiredView(source, R.id.layout_attributions, "field 'attributionsLayout' and method 'attributionsOnClick'");
        finder.castView(view, R.id.layout_attributions, "field 'attributionsLayout'");
        target.attributionsLayout = (RelativeLayout) view;
        unbinder.attributionsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.attributionsOnClick();
            }
        });
        // The remaining views only fill fields and get no listeners, so the unbinder keeps no
        // reference to them.
        view = finder.findRequiredView(source, R.id.txt_version, "field 'versionText'");
        finder.castView(view, R.id.txt_version, "field 'versionText'");
        target.versionText = (TextView) view;
        view = finder.findRequiredView(source, R.id.layout_menu, "field 'menuLayout'");
        finder.castView(view, R.id.layout_menu, "field 'menuLayout'");
        target.menuLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.layout_information, "field 'informationDetailLayout'");
        finder.castView(view, R.id.layout_information, "field 'informationDetailLayout'");
        target.informationDetailLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.web_view, "field 'webview'");
        finder.castView(view, R.id.web_view, "field 'webview'");
        target.webview = (WebView) view;
        return unbinder;
    }

    protected ActivityUnbinder<T> createUnbinder(T target) {
        return new ActivityUnbinder<>(target);
    }

    protected static class ActivityUnbinder<T extends InfoActivity> implements Unbinder {
        /**
         * Null until bind stores them; unbind relies on all three being set.
         */
        View privacyPolicyView;
        View licenseView;
        View attributionsView;

        protected ActivityUnbinder(final T target) {
        }

        /**
         * Only detaches the three click listeners; the fields set on the target keep their views.
         */
        @Override
        public void unbind() {
            privacyPolicyView.setOnClickListener(null);
            licenseView.setOnClickListener(null);
            attributionsView.setOnClickListener(null);
        }
    }
}
