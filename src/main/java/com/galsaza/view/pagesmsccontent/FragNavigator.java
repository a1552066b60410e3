/*
 * Stacks content pages in a container through the platform FragmentManager. addFragment and
 * hideFragment build the stack, goBack pops one page and decides what shows next, and
 * clearBackStack empties the container. Every transaction commits allowing state loss, so a change
 * made after the activity saved its state still applies but may be lost on restore.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.galsaza.AllStream.R;
import com.galsaza.model.event.FragmentEvent;
import com.galsaza.model.event.FragmentEventType;
import com.galsaza.model.notify.ModelNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves between the content pages in the activity's content container (R.id.vfrag): a page opens
 * over the one under it, which is hidden until back closes the top page.
 */
public class FragNavigator {

    /** Shows fragment in the container over the pages there; back closes it when addToBackStack. */
    public static void addFragment(Activity activity, int containerId, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction t = activity.getFragmentManager().beginTransaction().add(containerId, fragment);
        if (addToBackStack) {
            t.addToBackStack(null);
        }
        t.commitAllowingStateLoss();
    }

    /** Hides fragment, a page under a new one, until back returns to it. */
    public static void hideFragment(Activity activity, Fragment fragment) {
        activity.getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    /** Closes every page in the container: pops the back stack, then removes the pages left. */
    public static void clearBackStack(Activity activity, int containerId) {
        FragmentManager fm = activity.getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; fragments added without the
        // back stack are not touched by this, which is why the removal loop follows.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction t = fm.beginTransaction();
        for (Fragment page : fm.getFragments()) {
            // Matching on getId, the container a fragment was added to, leaves fragments in other
            // containers, such as the play container, in place.
            if (page.getId() == containerId) {
                t.remove(page);
            }
        }
        t.commitAllowingStateLoss();
    }

    /**
     * Closes the top page and shows the content page under it (the play view's fragments are not
     * pages), which hears that the top one is gone. From the last page, back returns to the play
     * view in the launcher, and leaves any other activity (where the page was opened from).
     */
    public static void goBack(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // The pop runs immediately so that getFragments below already lacks the closed page.
        fm.popBackStackImmediate();
        List<Fragment> pages = new ArrayList<>(fm.getFragments());
        // Only fragments in R.id.vfrag count as pages, so the play container's fragment is dropped
        // from the list.
        pages.removeIf(page -> page.getId() != R.id.vfrag);
        // The last entry is taken as the page under the one just closed; it is shown only if
        // hidden, and a visible one is left as it is.
        if (!pages.isEmpty() && pages.get(pages.size() - 1).isHidden()) {
            fm.beginTransaction().show(pages.get(pages.size() - 1)).commitNowAllowingStateLoss();
        } else if (pages.isEmpty() && activity instanceof MusicContentPagersActivity) {
            FragMenuContentCT.setPlayViewVisible(activity, true);
        } else if (pages.isEmpty()) {
            activity.finish();
        }
        // The hide event is posted in every case, even when nothing was popped.
        ModelNotifier.getInstance().post(new FragmentEvent(FragmentEventType.TYPE_FRAGMENT_HIDE));
    }
}
