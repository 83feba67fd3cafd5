package app.maps.delegate;

import android.content.Intent;
import android.os.Bundle;
import android.os.IInterface;

/**
 * Fragment calls carried across a binder. Activities, views, listeners and target fragments travel
 * as ViewWrapper handles, while the parent and target come back as FragmentDelegate.
 */
public interface FragmentDelegate extends IInterface {
    boolean isDetached();

    boolean isInLayout();

    boolean isAdded();

    boolean isVisible();

    void setRetainInstance(boolean retainInstance);

    void setHasOptionsMenu(boolean hasOptionsMenu);

    FragmentDelegate getParentFragment();

    ViewWrapper getActivity();

    ViewWrapper getView();

    int getId();

    void startActivityForResult(int requestCode, Intent intent);

    boolean isHidden();

    boolean isRemoving();

    boolean isResumed();

    void setOnCreateViewListener(ViewWrapper listener);

    void startActivity(Intent intent);

    boolean isRetained();

    void setTargetFragment(ViewWrapper targetFragment);

    void setMenuVisibility(boolean menuVisible);

    void setUserVisibleHint(boolean userVisibleHint);

    Bundle getArguments();

    String getTag();

    FragmentDelegate getTargetFragmentDelegate();

    int getTargetRequestCode();

    boolean getUserVisibleHintFlag();

    ViewWrapper getViewDelegate();
}
