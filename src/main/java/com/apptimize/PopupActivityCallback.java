/*
 * Activity callback that shows a popup for the held ValueHolder and root view through the ViewHost
 * and attaches the root.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupActivityCallback extends ActivityCallback {

    PopupActivityCallback(ViewHost viewHost, ValueHolder popup, View root) {
        super();
        this.viewHost = viewHost;
        this.popup = popup;
        this.root = root;
    }

    private final ViewHost viewHost;
    private final ValueHolder popup;
    private final View root;

    @Override
    public void onActivity(Activity activity) {
        if (viewHost.canShow(activity)) {
            viewHost.popups.show(ViewHost.createState(viewHost, activity, popup, root).getContent());
            ViewHost.attach(viewHost, ViewHost.createState(viewHost, activity, popup, root), root);
            // With ViewHost.state at 0 the state-based path ends here; otherwise it falls through
            // to the plain popup value and a null-state attach.
            if (ViewHost.state == 0) {
                return;
            }
        }
        viewHost.popups.show(ViewHost.popupValue(viewHost, activity, popup));
        ViewHost.attach(viewHost, null, root);
    }

}
