/*
 * Base for the app's fragments. onCreateView wraps the subclass layout from getLayoutId inside a
 * shared frame and calls findViews, then onViewCreated calls onViewCreateFinish, so view lookups
 * are done before a subclass's setup runs. While the view exists the fragment is registered with
 * EventBus, and a user-change event refreshes the page through upDatePage. It records page start
 * and exit times for statistics on resume and pause, and toggles a loading state. It also offers
 * itself as a back-press observer to the host activity whenever focus moves inside it.
 */
package com.health.aisportcoach.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.health.aisportcoach.R;
import com.health.aisportcoach.event.LoadingEvent;
import com.health.aisportcoach.event.UserchangeEvent;
import com.health.aisportcoach.thirdmanage.ImageLoadHelper;
import com.health.aisportcoach.util.DisplayUtils;
import com.health.aisportcoach.util.MLog;
import com.health.aisportcoach.util.statistics.StatisticsAgent;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends RxFragment implements OnBackPressedObserver,ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG =getClass().getSimpleName() ;

    /**
     * Holds at most the start and exit times set here; it exists only after the first onResume.
     */
    public Map<String ,String> eventParams;
    /**
     * The fl_content frame that holds the subclass layout; showLoading and hideLoading toggle its
     * visibility.
     */
    protected FrameLayout mRootView;
    private ViewGroup mRootContentView;
    protected Context mContext;
    protected CompositeDisposable disposables=new CompositeDisposable();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
        // Listening on the window's decor view reports focus changes anywhere in the activity,
        // which onGlobalFocusChanged narrows to this fragment; onDetach removes the listener
        // again.
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentStatus","onResume -->" +getClass().getSimpleName());
        MLog.d("BaseFragment",getClass().getSimpleName()+" on resume()");
        // A fresh map per resume keeps times from an earlier visit from carrying over.
        eventParams=new HashMap<>();
        eventParams.put("pageStartTime", String.valueOf(System.currentTimeMillis()));
        StatisticsAgent.getInstance().getEvent().onViewStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page ends any loading state, so the content frame is visible again on
        // return.
        hideLoading();
        Log.d("FragmentStatus","onPause -->" +getClass().getSimpleName());
        MLog.d("BaseFragment",getClass().getSimpleName()+" on pause()");
        // Relies on the map that onResume created, which always runs before onPause in the
        // fragment lifecycle.
        eventParams.put("pageExitTime",String.valueOf(System.currentTimeMillis()));
        StatisticsAgent.getInstance().getEvent().onViewEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("FragmentStatus","onStart -->" +getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The container is passed so the root gets its layout params, but attachToRoot is false
        // because the fragment manager attaches the returned view.
        mRootContentView= (ViewGroup) inflater.inflate(R.layout.fragment_base,container,false);
        mRootView = (FrameLayout) mRootContentView.findViewById(R.id.fl_content);
        // With a null parent, the root's layout_ attributes in this layout are ignored, and
        // addView gives it the frame's default params.
        View contentView= inflater.inflate(getLayoutId(),null);
        mRootView.addView(contentView);
        // Runs after the content is in the frame, so lookups through mRootView can find the
        // subclass views.
        findViews();
        // EventBus throws if an object registers twice, and onCreateView can run again on the same
        // instance when its view is rebuilt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mRootContentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserchangeEvent event) {
        upDatePage();
    }

    /**
     * No-op by default; subclasses override it to reload when the user changes.
     */
    public void upDatePage() {

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("FragmentStatus","onViewCreated -->" +getClass().getSimpleName());
        onViewCreateFinish();
    }

    protected abstract void onViewCreateFinish();

    /**
     * Posts LoadingEvent(true) to any subscriber and hides the content frame; hideLoading posts
     * false and shows it.
     */
    protected void showLoading() {
        EventBus.getDefault().post(new LoadingEvent(true));
        mRootView.setVisibility(View.GONE);
    }

    protected void hideLoading() {
        EventBus.getDefault().post(new LoadingEvent(false));
        mRootView.setVisibility(View.VISIBLE);
    }

    public abstract int getLayoutId();

    public abstract void findViews();

    public void fetchData(){}

    public  boolean containFocus(){
        // getView returns the root from onCreateView, so this is true only while a descendant of
        // that root holds focus.
        return getView() instanceof ViewGroup && ((ViewGroup)getView()).getFocusedChild()!=null;
    }

    public int dpx(int value){
        return DisplayUtils.getDimensionPxFromPxValue(value);
    }
    public int color(int res){
        // Uses mContext from onAttach, so it needs an attached fragment.
        return ContextCompat.getColor(mContext, res);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        MLog.d("BaseFragment",getClass().getSimpleName()+"-->hasfocus:"+containFocus());
        // Registers only when focus is inside this fragment and the activity implements the
        // observable interface; it may run repeatedly as focus moves within the fragment.
        if(containFocus()&&getActivity() instanceof OnBackPressedObservable){
            ((OnBackPressedObservable)getActivity()).registerOnBackPressedObserver(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // By default the back press is not handled here; subclasses that handle it override this.
        return false;
    }

    @Override
    public void onDestroy() {
        MLog.d("onDestroy>>>>>>>>>>>>");
        mRootContentView.removeAllViews();
        mRootContentView=null;
        ImageLoadHelper.clear(mContext);
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // clear disposes every added subscription but leaves the composite usable.
        disposables.clear();
        if(getActivity() instanceof OnBackPressedObservable){
            ((OnBackPressedObservable)getActivity()).unRegisterOnBackPressedObserver(null);
        }

        super.onDestroy();
        Log.d("FragmentStatus","onDestroy ------------------------------->" +getClass().getSimpleName());
    }
}
